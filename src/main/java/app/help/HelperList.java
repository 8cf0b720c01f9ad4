package app.help;

import app.ui.widgets.TextLabel;

import py3d.app.Application;
import py3d.app.Preferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Class for maintaining a list of helpers
 */
public class HelperList extends JScrollPane
{
	private HelperManager source;
	private Preferences target;
	
	private JList list;
	private HelperEntry entries[];
	private ListModel model;
	
	/**
	 * Creates a new helper list instance.
	 */
	public HelperList()
	{
		list = new JList();
		
		//initialize model
		model = new AbstractListModel()
		{
			public int getSize()
				{ return (entries == null) ? 0
				  							: entries.length; } 
			public Object getElementAt( int index ) 
				{ return entries[index]; } 
		};
		
		//build nested components
		try
		{
			buildUi();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//Implementation---------------------------------------------------
	
	//initialize user interface
	private void buildUi() throws Exception
	{
		//add list object
		list.setCellRenderer( new HelperCellRenderer() );
		list.getSelectionModel().addListSelectionListener( new ListSelectionListener()
		{
			public void valueChanged( ListSelectionEvent evt ) { onSelectionChanged( evt ); }
		});
		list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		
		this.getViewport().add( list );
	}
	
	//handler for when selection changes
	private void onSelectionChanged( ListSelectionEvent evt )
	{
		// Only the final event of a drag or key sequence is reported, so listeners see one change
		// per selection.
		if (!evt.getValueIsAdjusting())		
		{	
			//bound property
			firePropertyChange( "UserInput", "", "Selection");
		}
	}
	
	//recursive sort of helper entries
	private void sortEntries( int first, int last )
	{
		int lower = first;
		int upper = last;
		if (first >= last) 
			return;
		
		// Hoare-style quicksort on the label text, ignoring case; the pivot is the middle element,
		// so for first=0, last=5 it is entries[2]. Entries without a label sort as empty strings,
		// ahead of all others.
		HelperEntry partition_string = entries[( first + last ) >> 1];			// get middle element
		
		while (true)
		{
			while (entries[lower].toString().compareToIgnoreCase( partition_string.toString() ) < 0) 
				lower++;
			while (entries[upper].toString().compareToIgnoreCase( partition_string.toString() ) > 0)
				upper--;
				
			// Both cursors move past the swapped pair, so equal keys still make progress and the
			// loop ends once lower passes upper.
			if (lower <= upper)
			{
				//swap entries
				HelperEntry temp = entries[lower];		
				entries[lower++] = entries[upper];
				entries[upper--] = temp;	
			}
			
			if (lower > upper) break;
		}
		// After the loop, upper < lower, so the two ranges never overlap and the recursion always
		// shrinks.
		sortEntries( first, upper );
		sortEntries( lower, last);
	}
	
	//dynamic state access-----------------------------------------------
	
	//method to ascertain enabled state
	private boolean isListEnabled()
	{
		return isEnabled();
	}
	
	//method to select the first entry
	private void selectFirst()
	{
		if (entries.length > 0)
			list.setSelectedIndex( 0 );
	}
	
	//return the currently selected helper entry
	private HelperEntry getSelectedEntry()
	{
		return (HelperEntry) list.getSelectedValue();
	}
	
	//Public methods--------------------------------------------------------
	
	//load the navigator/network handler into the list
	public void load( Application app )
	{
		source = app.getNavigator();
		target = app.getNetworkHandler();
		reloadEntries();
	}
	
	//method to update list entries
	public void reloadEntries()
	{
		String keys[] = source.keys();
		Vector vector = new Vector();
		// Keys are walked from last to first, but the order does not matter because the array is
		// sorted below.
		for ( int index = keys.length -1; index >= 0; index--)
		{
			vector.addElement( new HelperEntry( source, keys[index] ) );
		}
		entries = new HelperEntry[vector.size()];
		vector.copyInto( entries );
		
		//if index overflows, select first
		if (list.getSelectedIndex() >= entries.length) selectFirst();	
	
		// Sorting must run before the model is applied so the list shows entries in label order.
		// An empty key list gives last = -1, which returns at once.
		sortEntries( 0, entries.length-1 );						//sort entries
		list.setModel( new DefaultListModel() );				//detach so the model is re-applied
		list.setModel( model );									//apply model
		
		// Fired even when the selection index did not change, so listeners re-read the selection
		// after every reload.
		firePropertyChange( "UserInput", "", "Selection");
	}
	
	//is there a current selection
	public boolean hasSelection()
	{
		// Returns false when nothing is selected, including before load has run.
		return (getSelectedEntry() != null) ? true : false;
	}
	
	//method to return selected value checked status
	public boolean isSelectedChecked()
	{
		HelperEntry entry = getSelectedEntry();
		return entry==null ? false : entry.isChecked();
	}
	
	//return the selected helpers name
	public String getSelectedName()
	{
		HelperEntry entry = getSelectedEntry();
		return entry==null ? null : entry.getDescription();
	}
	
	//method to set the enabled state
	public void setEnabled( boolean state )
	{
		list.setEnabled( state );
		super.setEnabled( state );
	}
	
	//method to set the selected value checked status
	public void setSelectedChecked( boolean state )
	{
		HelperEntry entry = getSelectedEntry();
		if (entry!=null)
			entry.setChecked( state );
		
		list.repaint();
	}
	
	//apply state to all entries
	public void setAllChecked( boolean state )
	{
		for ( int index=0; index<entries.length; index++)
			entries[index].setChecked( state );
		
		list.repaint();
	}
	
	//method write the checked values to network handler
	public void saveChecked()
	{	
		// Every entry is written, checked or not, and the settings are saved once after the loop.
		for ( int index=0; index<entries.length; index++)
		{
			HelperEntry entry = entries[index];
			target.setShowPrompt( entry.getName(), entry.isChecked());
		}	
		target.saveSettings();
	}
	
	//------------------------------------------------------------------------------------
	//
	//Class to repesent an individual helper entry
	//
	//------------------------------------------------------------------------------------
	
	private class HelperEntry
	{
		private boolean checked;
		private String name;			//this is the key value from the file
		private String label = null;
		private String description = null;
		
		//Constructors-------------------------------------------------------------------
		
		public HelperEntry( HelperManager handler, String key )
		{
			name = key;
			String detail = handler.lookupText( key );
			if (detail==null)
			{
				System.out.println( "Helper File Format Error: " + key );
				// On missing text the entry keeps only its name and stays unchecked.
				return;
			}
			// The text before ">>" is the label and the text between ">>" and "<<" is the
			// description. A missing "<<" runs the description to the end. For "Tip>>Body<<x",
			// label_index = 3 and detail_index = 9, giving label "Tip" and description "Body".
			int label_index = detail.indexOf( ">>" );
			int detail_index = detail.indexOf( "<<" );
			if (detail_index==-1) detail_index = detail.length();
			// A ">>" at position 0, missing, or at 80 or beyond leaves label and description null,
			// so the entry shows as an empty row.
			if ((label_index>0) && (label_index<80))
			{
				label = detail.substring( 0, label_index );
				description = detail.substring( label_index + 2, detail_index );
			}	
			checked = handler.isHelpEnabled( key );			//get enabled status from handler
		}
		
		//accessor methods----------------------------------------------------------------
		public String getDescription() { return description;}
		public boolean isChecked() { return checked;}
		public void setChecked( boolean state ) { this.checked = state;}
		public String getName() { return name;}
		public String toString() { return (label==null) ? "" : label ;}
	}
	
	//custom cellrenderer class-------------------------------------------------------------------
	
	private class HelperCellRenderer extends TextLabel implements ListCellRenderer
	{
		 //implementation of cellrenderer method
		public Component getListCellRendererComponent(
		    JList list,
		    Object value,            // value to display
		    int index,               // cell index
		    boolean isSelected,      // is the cell selected
		    boolean cellHasFocus)    // the list and the cell have the focus
		{
			HelperEntry entry = (HelperEntry) value;
	
			//apply values to component
			setText( entry.toString() );
			
			//apply selection colors
			if (isSelected) 
			{
				setBackground( list.getSelectionBackground() );
				setForeground( list.getSelectionForeground() );
			}
			else 
			{
				setBackground( list.getBackground() );
				setForeground( list.getForeground() );
			}	
			
			//apply enabled state
			setEnabled( isListEnabled() );
			
			//apply checked highlight
			if (entry.isChecked())
			{
				// Checked entries are bold black; this overrides the selection foreground set
				// above.
				setFont( new Font("Dialog", Font.BOLD, 12));
				setForeground( Color.black );
			}	
			else 
			{
				setFont( new Font("Dialog", Font.PLAIN, 12));
				setForeground( Color.gray );
			}
			
			setOpaque( true );
			return this;
		}
	}
}
