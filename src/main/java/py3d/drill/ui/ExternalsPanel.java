/*
 * Read-only panel that shows a drill's playlist in a scrolling list and, beside a label, the value
 * that GridModel returns for the drill's grid line "COVR". The constructor only lays out the
 * widgets, and nothing is filled in until refresh is called with a drill and an application, which
 * also applies the application's base colour. contentPanel's centred StretchFlowLayout stacks a
 * bold heading, two label and field rows, and the list with its label on the left.
 */
package py3d.drill.ui;

import py3d.app.Application;
import py3d.app.StringResources;
import app.axis.GridModel;
import app.curve.Drill;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Panel listing externals.
 */
public class ExternalsPanel extends JPanel {
	
	/**
	 * Holds every row and stays transparent, so the background that refresh sets on this panel
	 * shows through around the rows.
	 */
	private final JPanel contentPanel = new JPanel();
	private final TextLabel titleLabel = new TextLabel();
	private final TextLabel pathLabel = new TextLabel();
	private final JTextField pathField = new JTextField();
	private final TextLabel sectionLabel = new TextLabel();
	private final JScrollPane listScroll = new JScrollPane();
	/**
	 * Filled only by setListData in refresh, which replaces all rows at once, so each refresh
	 * discards the previous playlist.
	 */
	private final JList externalList = new JList();
	private final TextLabel countLabel = new TextLabel();
	private final JTextField countField = new JTextField();
	
	private final JPanel pathPanel = new JPanel();
	private final JPanel countPanel = new JPanel();
	private final JPanel listPanel = new JPanel();
	private final StretchFlowLayout mainLayout = new StretchFlowLayout();
	private final BoxLayoutAdapter rowLayout = new BoxLayoutAdapter();
	private final BoxLayoutAdapter pathLayout = new BoxLayoutAdapter();
	private final BorderLayout listLayout = new BorderLayout();

	public ExternalsPanel( Application app ) {
		super();
		
		try {
			// Layout errors are printed and swallowed, so a failed build leaves a partly built
			// panel instead of failing the caller.
			buildUi();
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}

	private void buildUi() throws Exception	{
		this.setLayout( new BorderLayout() );
		contentPanel.setLayout( mainLayout );
		contentPanel.setOpaque( false );
		this.add(contentPanel);
		// The three right-aligned labels share a 100-pixel preferred width, so their right edges
		// line up and the fields beside them start at the same x.
		titleLabel.setPreferredSize( new Dimension(100, 15) );
		titleLabel.setFont( new Font("Dialog", Font.PLAIN, 11) );
		titleLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		titleLabel.setText( StringResources.getText("drill.PnlExternals.1") );
		pathLabel.setPreferredSize( new Dimension(100, 15) );
		pathLabel.setFont( new Font("Dialog", Font.PLAIN, 11) );
		pathLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		pathLabel.setText( StringResources.getText("drill.PnlExternals.3") );
		// pathLabel sits WEST of the list, and top alignment keeps its text level with the first
		// list row instead of centring it against the list's full height.
		pathLabel.setVerticalAlignment( SwingConstants.TOP );
		sectionLabel.setFont( new Font("Dialog", Font.BOLD, 11) );
		sectionLabel.setHorizontalAlignment( SwingConstants.CENTER );
		sectionLabel.setText( StringResources.getText("drill.PnlExternals.5") );
		// The read-only fields take the panel background so they look like displayed values rather
		// than inputs.
		pathField.setBackground( UIManager.getColor("Panel.background") );
		pathField.setFont( new Font("Dialog", Font.PLAIN, 11) );
		pathField.setEditable(false);
		externalList.setBackground( UIManager.getColor("Panel.background") );
		externalList.setFont( new Font("Dialog", Font.PLAIN, 11) );
		// With no horizontal scroll bar, long entries are clipped at the list's width.
		listScroll.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		countLabel.setPreferredSize( new Dimension(100, 15) );
		countLabel.setFont( new Font("Dialog", Font.PLAIN, 11) );
		countLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		countLabel.setText( StringResources.getText("drill.PnlExternals.11") );
		countField.setBackground( UIManager.getColor("Panel.background") );
		countField.setFont( new Font("Dialog", Font.PLAIN, 11) );
		countField.setEditable( false );
		countPanel.setLayout( rowLayout );
		pathPanel.setLayout( pathLayout );
		listPanel.setLayout( listLayout );
		listPanel.setOpaque(false);
		countPanel.setOpaque( false );
		pathPanel.setOpaque( false );
		mainLayout.setAlignment( StretchFlowLayout.ALIGN_CENTER );
		mainLayout.setHgap( 10 );
		pathPanel.add(titleLabel, null);
		pathPanel.add(pathField, null);
		// Putting the list in the viewport makes the scroll pane scroll it vertically as the
		// playlist grows.
		listScroll.getViewport().add(externalList, null);
		countPanel.add(countLabel, null);
		countPanel.add(countField, null);
		contentPanel.add(sectionLabel, null);
		contentPanel.add(pathPanel, null);
		contentPanel.add(countPanel, null);
		contentPanel.add(listPanel, null);
		listPanel.add(listScroll, BorderLayout.CENTER);
		// listPanel uses BorderLayout, so the list fills the centre and the label only takes its
		// preferred width on the left.
		listPanel.add(pathLabel, BorderLayout.WEST);
	}

	/**
	 * The colours are applied here on every call, and the count text comes from the grid line
	 * looked up under the key "COVR".
	 */
	void refresh( Drill drill, Application app, Frame parent ) {
		this.setBackground( app.getDialogs().getBaseColor() );
		contentPanel.setBackground( app.getDialogs().getBaseColor() );
		externalList.setListData( drill.getPlaylist() );
		countField.setText( GridModel.getValue(drill.getGrid().findLine("COVR")) );
	}

	void clear() {
		
	}

}
