/*
 * Builds the rotate tool's options panel: an angle entry, two mirror toggles, a symbols check box
 * and apply, revert and reset buttons, most of them reporting to the ControlPanel as named events.
 * Mirror presses are ignored until setRotateEnabled(true). Each accepted press toggles one icon,
 * clears the other and recomputes mirrorState from the icons, which getMirrorState then reports.
 * The tool writes the angle field through setAngleDegrees or setAngleFloat and reads it back in
 * degrees or radians; suppressAngle stops those setters from rewriting the field while a key
 * release in it is being reported. The symbols choice is loaded from the shared AllTools
 * preference and saved back to it on apply.
 */
package py3d.toolpanels;

import app.license.WindowUtil;
import app.ui.widgets.PaddedTextArea;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.StringResources;
import py3d.control.ActionButton;
import py3d.control.ArrowKeyButton;
import py3d.control.CompactButton;
import py3d.control.ControlPanel;
import py3d.control.StatusLabel;
import py3d.control.ToolbarButton;
import py3d.ui.MenuToggleButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Options panel for the rotate tool.
 */
public class RotateToolPanel extends JPanel
{
	/**
	 * Target of every event and preference call here. It is null in the no-argument form.
	 */
	private ControlPanel controller;
	private ActionButton applyButton;
		
	//Values of getMirrorState():
	public final int MIRROR_NONE = 0;
	public final int MIRROR_FIRST = 1;
	public final int MIRROR_SECOND = 2;

	private boolean suppressAngle = false; //Set while the field's own edit is reported, so the setters leave the field alone.

	private int mirrorState = 0; //Which mirror button is checked: MIRROR_NONE, MIRROR_FIRST (same) or MIRROR_SECOND (opposite).

	/**
	 * Gates the mirror icons' mouse handlers. It starts false, so mirror presses do nothing until
	 * setRotateEnabled(true).
	 */
	private boolean enabled = false;
	private final StatusLabel sameLabel = new StatusLabel();
	private MenuToggleButton sameIcon;
	private MenuToggleButton oppIcon;
	private final StatusLabel angleLabelA = new StatusLabel();
	private final ToolbarButton revertButton = new ToolbarButton();
	private final ArrowKeyButton angleField = new ArrowKeyButton();
	private final StatusLabel angleCaption = new StatusLabel();
	private final CompactButton symbolsBox = new CompactButton();

	private final JPanel anglePanel = new JPanel();
	private final JPanel mirrorPanel = new JPanel();
	private final JPanel leftPanel = new JPanel();
	private final JPanel southPanel = new JPanel();
	private final BorderLayout mainLayout = new BorderLayout();
	private final StretchFlowLayout leftLayout = new StretchFlowLayout();
	private final BoxLayoutAdapter mirrorLayout= new BoxLayoutAdapter();
	private final BoxLayoutAdapter angleLayout= new BoxLayoutAdapter();
	private final BorderLayout southLayoutBorder = new BorderLayout();
	private final JPanel eastPanel = new JPanel();
	private final ToolbarButton resetButton = new ToolbarButton();
	private final BorderLayout eastLayout = new BorderLayout();
	private final PaddedTextArea helpText = new PaddedTextArea();
	private final Border outerBorder = BorderFactory.createEmptyBorder(3,3,3,3);
	private final Border southBorder = BorderFactory.createEmptyBorder(3,0,0,0);

	public RotateToolPanel()
	{
		try
		{
			applyButton = new ActionButton();
			// Without a controller there is no image path to give, so the mirror toggles are built
			// without one.
			sameIcon = new MenuToggleButton();
			oppIcon = new MenuToggleButton();
			initComponents();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public RotateToolPanel(ControlPanel c)
	{
		try
		{
			controller = c;
			applyButton = new ActionButton(controller);
			// The icon images are looked up through the controller, so controller must be assigned
			// before these lines.
			sameIcon = new MenuToggleButton(controller.getApplication().getPreferences().getImagePath("rotateSame.png"));
			oppIcon = new MenuToggleButton(controller.getApplication().getPreferences().getImagePath("rotateOpp.png"));
			initComponents();
			// Runs after initComponents so the restored choice, which defaults to false, lands on
			// the finished box. The apply listener writes the same key back.
			symbolsBox.setSelected(controller.getApplication().getNetworkHandler().getControlPanelBoolean("AllTools", "ShowSymbols", false));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initComponents() throws Exception
	{
		helpText.setBorder(null);
		setLayout(mainLayout);
		// offset is 30 on wider panels. The size becomes 246 by 99 instead of 216 by 94, and the
		// revert button, reset button and east panel grow from 80 to 110 wide.
		int offset = 0;
		if(WindowUtil.needsWiderPanels())
		{
			setSize(new Dimension(216 + 30, 99));
			offset = 30;
		}
		else
		{
			setSize(new Dimension(216, 94)); 
		}
		helpText.setBorder(null);
		sameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		sameLabel.setText(StringResources.getText("toolPanels.RotateToolPanel.4"));
		sameLabel.setFixedWidth(50);
		angleLabelA.setHorizontalAlignment(SwingConstants.RIGHT);
		angleLabelA.setText(StringResources.getText("toolPanels.RotateToolPanel.5"));
		angleLabelA.setFixedWidth(50);
		
		// Saves the symbols box state to the shared "AllTools" preference when the apply button is
		// pressed.
		applyButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				controller.getApplication().getNetworkHandler().setControlPanelBoolean("AllTools", "ShowSymbols", symbolsBox.isSelected());
			}
		});
		
		sameIcon.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent evt)
			{
				onSameClicked(evt);
			}
		});		
		oppIcon.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent evt)
			{
				onOppClicked(evt);
			}
		});
		revertButton.setText(StringResources.getText("toolPanels.RotateToolPanel.8"));
		revertButton.setFixedWidth(80 + offset);
		revertButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				controller.fireZeroEvent("Revert");
			}
		});		
		angleField.setValue(0.0);
		angleField.setFixedWidth(40);
		// A click in the angle field opens the GateRotation help topic.
		angleField.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent evt)
			{
				controller.openTopic("GateRotation");
			}
		});	
		angleField.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent evt)
			{
				onAngleKey(evt);
			}
		});		
		angleCaption.setText(StringResources.getText("toolPanels.RotateToolPanel.0"));
		symbolsBox.setOpaque(false);
		symbolsBox.setText(StringResources.getText("toolPanels.RotateToolPanel.12"));
		symbolsBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				controller.fireBooleanEvent("ShowSymbols", symbolsBox.isSelected());
			}
		});
		
		resetButton.setText(StringResources.getText("toolPanels.RotateToolPanel.14"));
		resetButton.setFixedWidth(80 + offset);
		resetButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				controller.fireZeroEvent("Reset");
			}
		});

		leftPanel.setLayout(leftLayout);
		leftLayout.setVgap(1);
		mirrorPanel.setLayout(mirrorLayout);
		anglePanel.setLayout(angleLayout);
		southPanel.setLayout(southLayoutBorder);
		sameIcon.setMaximumSize(new Dimension(18, 18));
		sameIcon.setMinimumSize(new Dimension(18, 18));
		sameIcon.setPreferredSize(new Dimension(18, 18));
		oppIcon.setMaximumSize(new Dimension(18, 18));
		oppIcon.setMinimumSize(new Dimension(18, 18));
		oppIcon.setPreferredSize(new Dimension(18, 18));
		eastPanel.setLayout(eastLayout);
		helpText.setFont(new Font("Dialog", Font.PLAIN, 9));
		helpText.setOpaque(false);
		helpText.setEditable(false);
		helpText.setText(StringResources.getText("toolPanels.RotateToolPanel.17"));
		helpText.setLineWrap(true);
		helpText.setWrapStyleWord(true);
		eastPanel.setOpaque(false);
		eastPanel.setPreferredSize(new Dimension(80 + offset, 42));
		setBorder(outerBorder);
		setOpaque(false);
		leftPanel.setOpaque(false);
		southPanel.setBorder(southBorder);
		southPanel.setOpaque(false);
		mirrorPanel.setOpaque(false);
		anglePanel.setOpaque(false);
		
		leftPanel.add(anglePanel);
		leftPanel.add(mirrorPanel);
		leftPanel.add(symbolsBox);

		mirrorPanel.add(sameLabel);
		mirrorPanel.add(sameIcon);
		mirrorPanel.add(oppIcon);
		anglePanel.add(angleLabelA);
		anglePanel.add(angleField);
		anglePanel.add(angleCaption);
		southPanel.add(applyButton, BorderLayout.WEST);
		southPanel.add(revertButton, BorderLayout.EAST);
		eastPanel.add(resetButton, BorderLayout.SOUTH);
		eastPanel.add(helpText, BorderLayout.CENTER);
		add(leftPanel, BorderLayout.WEST); 
		add(southPanel, BorderLayout.SOUTH);
		add(eastPanel, BorderLayout.EAST);
	}

	/**
	 * Derives mirrorState from the icons, giving the same icon priority if both are checked. A
	 * checked same icon gives MIRROR_FIRST, otherwise a checked opposite icon gives MIRROR_SECOND,
	 * and otherwise the result is MIRROR_NONE.
	 */
	private void updateMirrorState()
	{
		if(sameIcon.isChecked())
		{
			mirrorState = MIRROR_FIRST;
		}
		else 
		{
			if(oppIcon.isChecked())
			{
				mirrorState = MIRROR_SECOND;
			}
			else
			{
				mirrorState = MIRROR_NONE;
			}
		}
	}

	private void onSameClicked(MouseEvent evt)
	{
		// Ignored while rotation is disabled, so neither the icons nor mirrorState change.
		if(!enabled)
			return;

		// Toggling lets a second press uncheck the same icon, which leaves MIRROR_NONE. The other
		// icon is cleared so at most one stays checked, and only then is the state recomputed.
		sameIcon.toggle();
		oppIcon.deselect();
		updateMirrorState();
		// mirrorState is already updated when Mirror fires, after the MirrorRotate help topic
		// opens.
		controller.openTopic("MirrorRotate");
		controller.fireZeroEvent("Mirror");
	}

	/**
	 * Same steps as onSameClicked, with the roles of the two icons swapped.
	 */
	private void onOppClicked(MouseEvent evt)
	{
		if(!enabled)
			return;

		oppIcon.toggle();
		sameIcon.deselect();
		updateMirrorState();
		controller.openTopic("MirrorRotate");
		controller.fireZeroEvent("Mirror");
	}

	//Shortens a long number string to n digits after the decimal point.
	private String trimDecimals(String number, int n)
	{
		// Cuts the string without rounding, and only when more than n+1 digits follow the last
		// dot. For "57.29578" with n 1, f is 2 and s is 4, giving "57.2". "12.34" is kept as it is
		// because s (4) is not below length minus one. A string with no dot gives f -1, so s > n+1
		// fails and the string is returned unchanged.
		int f = number.lastIndexOf(".");
		int s = f + n + 1;

		if(s > (n + 1) && s < number.length() - 1)
		{
			return number.substring(0, s);
		}
		else
		{
			return number;
		}
	}

	private void onAngleKey(KeyEvent evt)
	{
		// The flag is cleared right after fireZeroEvent returns, so it only covers setter calls
		// made while Angle is being handled.
		suppressAngle = true;
		controller.fireZeroEvent("Angle");
		suppressAngle = false;
	}

	public void setRotateEnabled(boolean e)
	{
		// Disabling sets mirrorState to MIRROR_NONE without touching the icons themselves.
		enabled = e;
		if(e)
		{
			oppIcon.setEnabled(true);
			sameIcon.setEnabled(true);
		}
		else
		{
			oppIcon.setEnabled(false);
			sameIcon.setEnabled(false);
			mirrorState = MIRROR_NONE;
		}
	}

	public boolean isEnabledRotate()
	{
		return enabled;
	}

	public int getMirrorState()
	{
		return mirrorState;
	}	
	
	public void setResetEnabled(boolean k)
	{
		resetButton.setEnabled(k);
	}
	
	/**
	 * Takes an angle in radians and writes it as degrees with one decimal. pi/2 gives "90.0", and
	 * 1 gives 57.29578, written as "57.2".
	 */
	public void setAngleDegrees(double d)
	{
		if(!suppressAngle)
		{
			angleField.setText(trimDecimals(new Float(d / Math.PI * 180).toString(), 1));
		}
	}

	public double getAngleRadians()
	{
		// Converts the field's degrees to radians: 90 gives pi/2 and 180 gives pi.
		return angleField.getValue() / 180 * Math.PI;
	}
	
	public float getAngleDegrees()
	{
		return angleField.getValue();
	}
	
	public void setAngleFloat(float f)
	{
		if(!suppressAngle)
		{
			// Same as setAngleDegrees, but the value is already in degrees, so it is only trimmed.
			angleField.setText(trimDecimals(new Float(f).toString(), 1));
		}
	}

	public boolean isSymbolsShown()
	{
		return symbolsBox.isSelected();
	}
	
	public void resetMirror()
	{
		// Unlike setRotateEnabled(false), this unselects both icons as well as clearing
		// mirrorState.
		oppIcon.setSelected(false);
		sameIcon.setSelected(false);
		mirrorState = MIRROR_NONE;
	}
	
	public void focusAngle()
	{
		angleField.requestFocus();
	}
}
