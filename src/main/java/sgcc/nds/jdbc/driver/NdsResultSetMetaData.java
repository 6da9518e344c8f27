/*
 * Answers JDBC column-metadata queries for one result set from an array of field descriptors,
 * numbered from 1, so column n reads columnsInfo[n-1]. Most getters check the index with
 * checkIndex, read one NdsField property, log it and return it. isAutoIncrement instead asks the
 * server through the statement's message filler. Several flag queries log and throw
 * UnsupportedOperationException. All logging goes through the owning connection.
 */
package sgcc.nds.jdbc.driver;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import sgcc.nds.jdbc.dbaccess.DBError;

public class NdsResultSetMetaData implements ResultSetMetaData 
{
    /**
     * Statement that produced the result set; when null, isAutoIncrement answers false without a
     * server round trip.
     */
    NdsStatement stmt=null;
	/**
	 * One descriptor per column in result-set order; its length is the column count that bounds
	 * every index check.
	 */
	NdsField[] columnsInfo = null;
    NdsTrace ndsTrace;//跟踪标记
    NdsConnection connection;//连接对象
    
    /**
     * 结果集对象的属性元数据
     * @param stmt 产生这个ResultSetMetaData的java/sql/Statement对象。产生ResultSet的stmt，在该类中用于调用攻取自动增量属性的调用。
     * @param columnsInfo    建立元数据,参数为数组，包含域信息，比如域类型、名字等
	 * @param con  连接conn,提供跟踪标记和日志输出
	 * @param concurrency 结果集的并发度
     */
    public NdsResultSetMetaData (NdsStatement stmt,NdsField[] columnsInfo,int concurrency,NdsConnection con)
    {
        this.stmt=stmt;
        // con is dereferenced here, so it must be non-null; the connection also gates and receives
        // every log line.
        this.ndsTrace=con.ndsTrace;//跟踪标记
        this.connection=con;//连接对象
		this.columnsInfo = columnsInfo;
    }

    public int getColumnCount() throws SQLException
    {
    	// checkIndex calls this method too, so each checked getter also logs the column count when
    	// logging is on.
    	log(this + ".getColumnCount():"+this.columnsInfo.length);
        return this.columnsInfo.length;
    }
    
    public boolean isAutoIncrement(int column) throws SQLException 
    {
	    // Without a statement there is no handle to query, so false is returned. The column number
	    // is not range-checked in this method and goes unchanged into the server request.
	    if (this.stmt==null)
	        {
	    	log(this + ".isAutoIncrement(" + column + "):" + false);
    		return false;
	        }

        // 向服务端查询该列的自增属性
        boolean autoIncrement = this.stmt.msgFiller.getRsBooleanAttr(this.stmt.handle,
		    15,
		    20, column);
	    log(this + ".isAutoIncrement(" + column + "):" + autoIncrement);
		return autoIncrement;
    }
    
    public boolean isCaseSensitive(int column) throws SQLException{
    	log(this + ".isCaseSensitive(" + column + "):" + "UnsupportedOperationException");
    	throw new UnsupportedOperationException("UnsupportedOperation");
    }
    public boolean isSearchable(int column) throws SQLException{
    	log(this + ".isSearchable(" + column + "):" + "UnsupportedOperationException");
    	throw new UnsupportedOperationException("UnsupportedOperation");
    }
    public boolean isCurrency(int column) throws SQLException{
    	log(this + ".isCurrency(" + column + "):" + "UnsupportedOperationException");
    	throw new UnsupportedOperationException("UnsupportedOperation");
    }
    public int isNullable(int column) throws SQLException{
    	checkIndex(column);

        // For column 3 this reads columnsInfo[2]; true maps to columnNullable and false to
        // columnNoNulls, so columnNullableUnknown is never returned.
        int nullable=columnsInfo[column-1].getNullable()?
	        columnNullable:columnNoNulls;

		log(this + ".isNullable(" + column + "):" + nullable);
        return nullable;
    }

    public boolean isSigned(int column) throws SQLException{
    	log(this + ".isSigned(" + column + "):" + "UnsupportedOperationException");
    	throw new UnsupportedOperationException("UnsupportedOperation");
    }
    
    public int getColumnDisplaySize(int column) throws SQLException{    	
    	checkIndex(column);

		// Returns the field's raw precision, not the JDBC-converted value that getPrecision
		// returns.
		int result=columnsInfo[column-1].getPrecision();

		log(this + ".getColumnDisplaySize(" + column + "):" + result);
		return result;
    }
    public String getColumnLabel(int column) throws SQLException{
    	checkIndex(column);

		String result=columnsInfo[column-1].getName();

		log(this + ".getColumnLabel(" + column + "):" + result);
		return result;
    }
    public String getColumnName(int column) throws SQLException{
    	// Name and label are the same field name, so one call writes two log lines.
    	String result = getColumnLabel(column);

		log(this + ".getColumnName(" + column + "):" + result);
		return result;
    }
    public String getSchemaName(int column) throws SQLException{   
    	checkIndex(column);  	
    	String s=columnsInfo[column-1].getSchema();
        // A null schema is reported as an empty string; getCatalogName does the same, while
        // getTableName returns the table value as is.
        if(s==null)
			s="";

		log(this + ".getSchemaName(" + column + "):" + s);
    	return s;
    }
    public int getPrecision(int column) throws SQLException{
    	checkIndex(column);

    	// Converts the stored precision into JDBC precision according to the column's JDBC type
    	// code.
    	int precision=NdsType.CPrecToJdbcPrec(columnsInfo[column-1].
            getJdbcSqlType(),columnsInfo[column-1].getPrecision());

		log(this + ".getPrecision(" + column + ":)" + precision);
    	return precision;
    }
    public int getScale(int column) throws SQLException{
    	checkIndex(column);

    	int scale=columnsInfo[column-1].getScale();

		log(this + ".getScale(" + column + "):" + scale);
		return scale;
    }
    public String getTableName(int column) throws SQLException{
    	checkIndex(column);
    	
    	String table=columnsInfo[column-1].getTable();
    	
		log(this + ".getTableName(" + column + "):" + table);
    	return table;
    }
    public String getCatalogName(int column) throws SQLException{
    	checkIndex(column);

		String s = columnsInfo[column-1].getCatalog();
		if (s == null) s = "";

		log(this + ".getCatalobName(" + column + "):" + s);
    	return s;
    }
    public int getColumnType(int column) throws SQLException{
    	checkIndex(column);

    	int sqlType=columnsInfo[column-1].getJdbcSqlType();

		log(this + ".getColumnType(" + column + "):" + sqlType);
    	return sqlType;
    }
    public String getColumnTypeName(int column) throws SQLException{
    	checkIndex(column);
        String typeName = columnsInfo[column-1].getTypeName();
        // The comparison ignores case, so "UNKNOWN" also raises SQLException instead of being
        // returned.
        if(typeName.equalsIgnoreCase("unknown")){
        	throw new SQLException("The type of the column is an unsupported data type.");
        }

    	log(this + ".getColumnTypeName(" + column + "):" + typeName);
    	return typeName;
    }
    public boolean isReadOnly(int column) throws SQLException{
		log(this + ".isReadOnly(" + column + "):" + "UnsupportedOperationException");

    	throw new UnsupportedOperationException("UnsupportedOperation");
    }
    public boolean isWritable(int column) throws SQLException{
		log(this + ".isWritable(" + column + "):" + "UnsupportedOperationException");
    	throw new UnsupportedOperationException("UnsupportedOperation");
    }
    public boolean isDefinitelyWritable(int column) throws SQLException{
    	// Returns false for any column number, without an index check.
    	log(this + ".isDefinitelyWritable(" + column + "):" + false);

    	return false;
    }
    public String getColumnClassName(int column) throws SQLException{
    	checkIndex(column);

    	int sqlType=columnsInfo[column-1].getJdbcSqlType();
    	// The JDBC type code is mapped to a Java class name by NdsType.
    	String className=NdsType.getClassName(sqlType);

		log(this + ".getColumnClassName(" + column + "):" +className);
    	return className;
    }
    
    void checkIndex(int index)throws SQLException{
    	// Valid indexes run from 1 to the column count: with 3 columns, 0 and 4 both raise error
    	// 6032 through DBError, and an empty descriptor array rejects every index.
    	if ( index < 1 || index > getColumnCount() ){
			DBError.throwSQLException(6032);
		}
    }
    
    // 日志级别为0时才输出日志
    private void log(String info){
    	// Output happens only at log level 0; any other level suppresses all logging from this
    	// class.
    	if (connection.logLevel == 0)
    		connection.log(info);
    }

	@Override
	public <T>T unwrap(Class<T>iface) throws SQLException {
		return null;
	}

	/**
	 * Reports false for every interface class passed in.
	 */
	@Override
	public boolean isWrapperFor(Class<?>iface) throws SQLException {
		return false;
	}
}
