/*
 * Lays out a view tool panel with a curve canvas and a lock panel on the left, above a row holding
 * the apply button and a handle panel, and an expand panel on the right. The one-argument
 * constructor binds every child to the ControlPanel, widens the panel on high-DPI screens, and
 * hides the expand and handle panels after building. showAlternate and showPrimary bring those
 * panels back. isOptionChecked and clearSelection pass straight through to the lock panel and the
 * canvas.
 */
package py3d.toolpanels;

import app.license.WindowUtil;
import layout.BoxLayoutAdapter;
import py3d.control.BezierCanvas;
import py3d.control.ActionButton;
import py3d.control.ControlPanel;
import py3d.control.ExpandPanel;
import py3d.control.HandlePanel;
import py3d.control.HvLockPanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * View tool panel with a curve canvas, a lock panel and optional
 * handle and expand panels.
 */

public class ViewToolPanel extends JPanel
{	private int origWidth = 266;
	/**
	 * This is the wider width used by showAlternate. Both widths are raised on high-DPI screens,
	 * but only in the constructor that takes a control panel.
	 */
	private int altWidth = 366;
	
	/**
	 * Public so the owner can reach the children directly; each constructor creates new instances
	 * before buildUi adds them.
	 */
	public BezierCanvas bezCanvas;
	public HandlePanel handlePanel;
	public ExpandPanel expandPanel;
	private ControlPanel controlPanel = null;
	private HvLockPanel lockPanel;
	private ActionButton applyButton;
	private final BorderLayout mainLayout = new BorderLayout();
	private final JPanel westPanel = new JPanel();
	private final JPanel topLeftPane = new JPanel();
	private final JPanel pitchbarPane = new JPanel();
	private final BoxLayoutAdapter topLeftLayout = new BoxLayoutAdapter();
	private final BoxLayoutAdapter lowerLeftLayout = new BoxLayoutAdapter();
	private final JPanel eastPanel = new JPanel();
	private final JPanel centerPane = new JPanel();
	private final BorderLayout dispLayout = new BorderLayout();
	private final BorderLayout eastLayout = new BorderLayout();
	private final Border panelBorder = BorderFactory.createEmptyBorder(3,3,3,3);

	/**
	 * Creates the panel without a control panel.
	 */

	public ViewToolPanel()
	{	super();
		try
		{	handlePanel = new HandlePanel();
			expandPanel = new ExpandPanel();
			bezCanvas = new BezierCanvas();								  
			lockPanel = new HvLockPanel();
			applyButton = new ActionButton();
			buildUi();
		}
		catch (Exception exception)
		{	exception.printStackTrace();
		}
	}
  
	/**
	 * Creates the panel bound to the given application.
	 */
	
	public ViewToolPanel(ControlPanel controlPanel)
	{	super();
		try
		{	this.controlPanel = controlPanel;
			handlePanel = new HandlePanel(this.controlPanel);
			expandPanel = new ExpandPanel(this.controlPanel);
			bezCanvas = new BezierCanvas(this.controlPanel);
			lockPanel = new HvLockPanel(this.controlPanel);
			applyButton = new ActionButton(this.controlPanel);
			// On high-DPI screens the normal width becomes 291 instead of 266 and the alternate
			// width 421 instead of 366.
			if (WindowUtil.isHighDpi())	
			{	origWidth = 291;
				altWidth = 421;
			}
			buildUi();
			// Hidden only after buildUi has added them, so they keep their place in the layout;
			// the no-argument constructor leaves both visible.
			expandPanel.setVisible(false);
			handlePanel.setVisible(false);
		}
		catch (Exception exception)
		{	exception.printStackTrace();
		}
	}

	/**
	 * Create and configure the panel.
	 */

	private void buildUi() throws Exception
	{	setLayout(mainLayout);
		// The height stays at 76 pixels; only the width differs between the normal and alternate
		// layouts.
		setSize(origWidth, 76);
		westPanel.setLayout(dispLayout);
		topLeftPane.setLayout(topLeftLayout);
		eastPanel.setLayout(eastLayout);
		setBackground(Color.pink);
		setBorder(panelBorder);
		setOpaque(false);
		bezCanvas.setOpaque(false);
		eastPanel.setOpaque(false);
		lockPanel.setOpaque(false);
		expandPanel.setOpaque(false);
		westPanel.setOpaque(false);
		topLeftPane.setOpaque(false);
		pitchbarPane.setOpaque(false);
		centerPane.setOpaque(false);
		handlePanel.setOpaque(false);
		eastPanel.add(expandPanel, BorderLayout.CENTER);
		topLeftPane.add(bezCanvas);
		topLeftPane.add(lockPanel);
		pitchbarPane.setLayout(lowerLeftLayout);
		pitchbarPane.add(applyButton);
		// This pane holds no components of its own and sits between the apply button and the
		// handle panel.
		pitchbarPane.add(centerPane);
		pitchbarPane.add(handlePanel);
		westPanel.add(topLeftPane, BorderLayout.CENTER);
		westPanel.add(pitchbarPane, BorderLayout.SOUTH);
		add(eastPanel, BorderLayout.EAST);
		add(westPanel, BorderLayout.CENTER);
	}

	public boolean isOptionChecked()
	{	return lockPanel.isLocked();
	}
	
	public void clearSelection()
	{	bezCanvas.clear();
	}
	
	/**
	 * Nothing in this class hides the expand panel again or returns the panel to origWidth.
	 */
	public void showAlternate()
	{	expandPanel.setVisible(true);
		setSize(altWidth, 76);
	}
	
	/**
	 * Unlike showAlternate, this leaves the panel size unchanged.
	 */
	public void showPrimary()
	{	handlePanel.setVisible(true);
	}
	
 }
