/*
 * Table model in which every column reports DefaultStyledDocument as its class, and column names
 * can be replaced in place.
 */
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultStyledDocument;

class  NTDefaultTableModel extends DefaultTableModel
    {
	public Class getColumnClass(int columnIndex) 
	{ 
	    return DefaultStyledDocument.class;
	};
	
	public void setColumnName(int columnIndex, String columnName)
	{
	    columnIdentifiers.setElementAt(columnName, columnIndex);
	}
}
