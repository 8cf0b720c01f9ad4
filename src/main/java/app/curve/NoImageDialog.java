/*
 * Shows a modal dialog with a message built from string resources, a status line and three
 * buttons. Each button stores its CHOICE_ constant in result and hides the dialog. The caller
 * shows the dialog, waits for it to close, then reads getResult(). If the dialog closes without a
 * button press, result keeps its starting value, CHOICE_SECOND. setStatus can change the status
 * line while the dialog exists.
 */
package app.curve;

import app.format.StringResources;
import app.license.WindowUtil;
import app.ui.widgets.PaddedTextArea;
import app.ui.widgets.TextLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class NoImageDialog extends JDialog
{
	public static int CHOICE_FIRST = 0;
	public static int CHOICE_SECOND = 1;
	public static int CHOICE_THIRD = 2;
	// -------------------------------------------------------
	int result = CHOICE_SECOND;
	JPanel panel = new JPanel();
	PaddedTextArea messageArea = new PaddedTextArea();
	JButton firstButton = new JButton();
	JButton secondButton = new JButton();
	JButton thirdButton = new JButton();
	TextLabel statusLabel = new TextLabel();
	TextLabel infoLabel = new TextLabel();
	// ---------------------------------------------------------------------
	
	
	public NoImageDialog( Frame frame, String title, boolean modal )
	{
		super( frame, title, modal );
		// Any exception from building or centering is only printed, so the constructor still
		// returns a dialog, which may be only partly built.
		try
		{
			buildUi();
			// This runs after buildUi, so it can replace the fixed location 50,50 set there.
			WindowUtil.centerOnParent( frame, this );
		}
		catch( Exception x )
		{
			x.printStackTrace();
		}
	}
	
	
	public NoImageDialog( Frame frame )
	{
		this( frame, "", true );
	}
	
	
	public NoImageDialog()
	{
		this( null, "", false );
	}
	
	
	void buildUi() throws Exception
	{
		// Modality is forced on here, overriding the constructor argument, so even the no-argument
		// constructor, which passes false, ends up modal.
		setModal( true );
		setResizable( false );
		setTitle( StringResources.getString("drill.NoImageDlg.2") );
		
		infoLabel.setText(StringResources.getString("drill.NoImageDlg.3") );
		infoLabel.setBounds(new Rectangle(14, 92, 234, 17));
		
		messageArea.setFont(new Font("Dialog", Font.PLAIN, 12));
		messageArea.setOpaque(false);
		messageArea.setEditable(false);
		// The four resource strings are joined with no separator, so any spacing between them must
		// be inside the strings.
		messageArea.setText(
			StringResources.getString("drill.NoImageDlg.5")
			+ StringResources.getString("drill.NoImageDlg.6")
			+ StringResources.getString("drill.NoImageDlg.7")
			+ StringResources.getString("drill.NoImageDlg.8") );
		messageArea.setLineWrap( true );
		messageArea.setWrapStyleWord( true );
		messageArea.setBounds(new Rectangle(14, 14, 373, 74));
		
		firstButton.setBounds(new Rectangle(185, 135, 200, 20));
		firstButton.setText(StringResources.getString("drill.NoImageDlg.9") );
		firstButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				onFirstButton(e);
			}
		});
		
		secondButton.setBounds(new Rectangle(185, 159, 200, 20));
		secondButton.setText(StringResources.getString("drill.NoImageDlg.10") );
		secondButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				onSecondButton(e);
			}
		});

		thirdButton.setBounds(new Rectangle(185, 183, 200, 20));
		thirdButton.setText(StringResources.getString("drill.NoImageDlg.11") );
		thirdButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				onThirdButton(e);
			}
		});

		statusLabel.setText("...");
		statusLabel.setBounds(new Rectangle(33, 108, 352, 19));
		statusLabel.setFont(new Font("Dialog", Font.BOLD, 10));

		// With no layout manager, each component is placed only by its setBounds rectangle; for
		// example the buttons are 20 high at y 135, 159 and 183, leaving a 4 pixel gap.
		panel.setLayout( null );
		panel.add(messageArea, null);
		panel.add(secondButton, null);
		panel.add(thirdButton, null);
		panel.add(statusLabel, null);
		panel.add(infoLabel, null);
		panel.add(firstButton, null);
		getContentPane().add(panel, BorderLayout.CENTER);
		
		setSize( new Dimension(400,250) );
		setLocation( 50, 50 );
	}
	

	void onFirstButton( ActionEvent e )
	{
		result = CHOICE_FIRST;
		// Hiding the dialog returns control from the caller's blocking setVisible(true), after
		// which the caller can read getResult().
		setVisible( false );
	}


	void onSecondButton( ActionEvent e )
	{
		result = CHOICE_SECOND;
		setVisible( false );
	}
	
	
	void onThirdButton( ActionEvent e )
	{
		result = CHOICE_THIRD;
		setVisible( false );
	}
	
	
	/**
	 * Replaces the "..." placeholder set in buildUi.
	 */
	public void setStatus( String status )
	{
		statusLabel.setText( status );
	}


	public int getResult()
	{
		return result;
	}
}
