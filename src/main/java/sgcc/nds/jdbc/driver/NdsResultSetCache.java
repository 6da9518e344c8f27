package sgcc.nds.jdbc.driver;

import java.util.HashMap;
import java.util.Map;

/**
 * The rows of a result fetched so far (one batch at a time) and the lob bytes read for the current
 * row, by 0-based column.
 */
public class NdsResultSetCache {
	private final Map<Short, byte[]> lobs = new HashMap<>();
	private byte[][][] rows = new byte[0][][];
	/** the 0-based number, over the whole result, of the batch's first row */
	private long firstRow = 0;
	/** true once the server has no row left after this batch */
	boolean last = false;

	public byte[] getLobBytes(short column) {
		return lobs.get(column);
	}

	/**
	 * A cached null is an answer too: a NULL lob.
	 */
	public boolean hasLobInCache(short column) {
		return lobs.containsKey(column);
	}

	public void setLobBytes(short column, byte[] bytes) {
		lobs.put(column, bytes);
	}

	void clearLobs() {
		lobs.clear();
	}

	void setBatch(byte[][][] batch, boolean last) {
		// The old batch's length is added before it is replaced, so firstRow moves to the row just
		// past it. For example, batches of 100 rows put the third batch's first row at 200.
		firstRow += rows.length;
		rows = batch;
		this.last = last;
	}

	boolean holds(long row) {
		return row >= firstRow && row < firstRow + rows.length;
	}

	/**
	 * Only meaningful when holds(row) is true. Otherwise the index falls outside the batch.
	 */
	byte[][] getRow(long row) {
		return rows[(int) (row - firstRow)];
	}
}
