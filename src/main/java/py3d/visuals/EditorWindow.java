package py3d.visuals;

import py3d.app.Application;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/** Floating dialog window for the Visuals Editor.

    This is a very simple window whose content consists of a single {@link VisualsEditorPanel}.

    @see VisualsEditorPanel */
public class EditorWindow extends JDialog
{
	/** Constant default window width: 300 px. */
	private final int width = 300;
	/** Constant default window height: 380 px. */
	private final int height = 380;

	/** Application window parent */
	private JFrame ownerFrame;
	/** Parent panel */
	private VisualsEditorPanel editorPanel;
	/** Is {@link #setVisible(boolean)}(true) currently allowed? */
	private boolean visibleAllowed = false;

	long flags = 0;

	/** Main dialog panel */
	private final JPanel contentPanel = new JPanel();
	/** Dialog layout */
	private final BorderLayout borderLayout = new BorderLayout();

	/** Default constructor, with a new owner frame and no editor panel. */
	public EditorWindow()
	{
		// Uses a fresh, unshown Frame as owner. ownerFrame and editorPanel stay null with this
		// constructor.
		super(new Frame(), "RVEditorWindow", false);

		try
		{
			this.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			this.setUndecorated(true);
			buildContent();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Constructor - used by VisualsEditorPanel.

	    Calls {@link #buildContent()}, then sets the default dialog size and
	    background. */
	public EditorWindow(Application frame, VisualsEditorPanel panel)
	{
		super(frame.getDialogs().getFrame(), "RVEditorWindow", false);

		try
		{
			this.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			this.setUndecorated(true);

			this.ownerFrame = frame.getDialogs().getFrame();
			this.editorPanel = panel;
			// The back-reference is set before buildContent, which passes this window to the
			// panel.
			panel.floatingWindow = this;

			buildContent();
			setSize(new Dimension(width, height));

			contentPanel.setBackground(frame.getDialogs().getBaseColor());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Build the dialog's content.

	    Content panel layout, add {@link #editorPanel} etc. */
	private void buildContent() throws Exception
	{
		// The panel is told about this window before it is added to the content pane.
		editorPanel.showControl(true, this);

		contentPanel.setLayout(borderLayout);
		contentPanel.add(editorPanel, BorderLayout.CENTER);
		setContentPane(contentPanel);
	}

	/** Resize and position the dialog with respect to the parent frame. */
	void placeNearOwner()
	{
		setSize(new Dimension(width, height));
		// Anchors the dialog near the owner's bottom-right corner. For an owner at 0,0 sized 1000
		// by 800, it lands at x 1000 - 300 - 20 = 680 and y 800 - 380 - 74 = 346.
		setLocation(
			ownerFrame.getX() + ownerFrame.getWidth() - getSize().width - 20,
			ownerFrame.getY() + ownerFrame.getHeight() - getSize().height - 74);
	}

	/** Ignore window-closing requests. */
	protected void processWindowEvent(WindowEvent e)
	{
		// Closing requests are dropped, so the window is hidden only through setVisible(false).
		if(e.getID() == WindowEvent.WINDOW_CLOSING)
			return;
		else
			super.processWindowEvent(e);
	}

	/** Wrapper routine to allow {@link #setVisible(boolean)} to be gated. */
	public void setVisible(boolean flag)
	{
		// Hiding is always allowed. Showing needs visibleAllowed, and the panel's view is
		// refreshed after the window is shown.
		if((!flag) | visibleAllowed)
		{
			if(flag)
			{
				super.setVisible(flag);
				editorPanel.refreshView();
			}
			else
				super.setVisible(flag);
		}
	}

	/** Set whether {@link #setVisible(boolean)}(true) is currently allowed. */
	public void setVisibleAllowed(boolean flag)
	{
		visibleAllowed = flag;
	}
}
