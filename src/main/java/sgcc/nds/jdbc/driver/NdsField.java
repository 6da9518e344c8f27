/*
 * Immutable description of one result column. NdsMsgFiller.execute builds it from the reply's
 * column fields, passing them in wire order: name, type name, native code, precision, scale,
 * nullable, schema, table and catalog.
 */
package sgcc.nds.jdbc.driver;

/**
 * One column of a result, as the server describes it.
 */
public class NdsField {
	final String name;
	final String typeName;
	/** the server's native type code */
	final int cType;
	final int precision;
	final int scale;
	/**
	 * True only when the reply's nullable byte was exactly 1.
	 */
	final boolean nullable;
	final String schema;
	final String table;
	final String catalog;

	NdsField(String name, String typeName, int cType, int precision, int scale, boolean nullable,
			String schema, String table, String catalog) {
		this.name = name;
		this.typeName = typeName;
		this.cType = cType;
		this.precision = precision;
		this.scale = scale;
		this.nullable = nullable;
		this.schema = schema;
		this.table = table;
		this.catalog = catalog;
	}

	public String getName() {
		return name;
	}

	public String getTypeName() {
		return typeName;
	}

	public int getJdbcSqlType() {
		// The mapping through NdsType is done on every call; only the native code is stored.
		return NdsType.CTypeToJdbcType(cType);
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	public boolean getNullable() {
		return nullable;
	}

	public String getSchema() {
		return schema;
	}

	public String getTable() {
		return table;
	}

	public String getCatalog() {
		return catalog;
	}
}
