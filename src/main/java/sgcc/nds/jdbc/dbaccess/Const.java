package sgcc.nds.jdbc.dbaccess;

import java.util.ResourceBundle;

/**
 * A missing bundle fails class initialization, and with it every use of Const.
 */
public class Const {
	/**
	 * The driver's messages, from Messages.properties beside this class.
	 */
	public static final ResourceBundle res = ResourceBundle.getBundle("sgcc.nds.jdbc.dbaccess.Messages");
}
