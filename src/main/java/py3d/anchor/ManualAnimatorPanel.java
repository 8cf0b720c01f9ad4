package py3d.anchor;

import app.curve.Drill;
import app.curve.PointSeries;
import app.curve.Property;
import app.curve.Property2;
import app.format.MediaPlayerWrapper;
import app.license.WindowUtil;
import app.ui.widgets.AntialiasedButton;
import app.ui.widgets.TextLabel;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.StringResources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Panel with a status label, a frame number field and a button for stepping
 * through frames manually and recording synchronization times.
 */
public class ManualAnimatorPanel extends JPanel {
    private MediaPlayerWrapper player = null;  // Connected media player
    private Property2 animator = null;       // Connected animator for recording
    boolean ignoreInput = false;              // Flag to prevent recursive input handling
    boolean hasAnimator = false;              // Whether an animator is attached
    private TrackPanel owner;                 // Parent track editor panel
    private JButton savedDefaultButton = null;  // Saved default button for dialog
    private Action savedEscapeAction = null;    // Saved escape action for dialog
    private final AntialiasedButton actionButton = new AntialiasedButton();
    private final TextLabel hintLabel = new TextLabel();
    private final JTextField numberField = new JTextField();  // Frame number input
    private final TextLabel statusLabel = new TextLabel();    // Status/info text
    private final JPanel inputPanel = new JPanel();
    private final BoxLayoutAdapter inputLayout = new BoxLayoutAdapter();
    private final StretchFlowLayout panelLayout = new StretchFlowLayout();
    private PointSeries frames = null;  // Sheet data for frame tracking
    private int frameIndex = -1;              // Current frame index in sheet
    private Property lastFrame = null;        // Last recorded frame
    private double lastTime = 0;              // Last recorded time

    /**
     * Default constructor. Builds the UI without parent linkage.
     */
    public ManualAnimatorPanel() {
        super();
        try {
            buildUi();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Constructor with parent panel. The number field and the button start hidden.
     *
     * @param t  Parent track editor panel
     */
    public ManualAnimatorPanel(TrackPanel t) {
        super();
        this.owner = t;
        try {
            buildUi();
            // The field and button stay hidden until setVisible(true) shows them and takes over
            // the root pane's default button.
            numberField.setVisible(false);
            actionButton.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Constructs the panel's UI components and layout.
     */
    private void buildUi() throws Exception {
        this.setLayout(panelLayout);
        panelLayout.setHgap(5);
        panelLayout.setVgap(0);
        statusLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        numberField.setFont(new Font("Dialog", Font.PLAIN, 10));
        hintLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        actionButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        actionButton.setPreferredSize(new Dimension(10, 18));
        actionButton.setFocusPainted(false);
        actionButton.setText(StringResources.getText("track.ManualAnimatorPanel.4"));
        actionButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                onButtonPressed(event);
            }
        });
        hintLabel.setText(StringResources.getText("track.ManualAnimatorPanel.5"));
        numberField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                handleKeyPressed(e);
            }
            @Override
            public void keyReleased(KeyEvent e) {
                handleKeyReleased(e);
            }
        });
        // Selecting a column in the owner mirrors its index into the field. Because setFieldValue
        // checks ignoreInput, a selection caused by typing a number does not overwrite the text
        // being typed.
        owner.addTrackListener(new SelectionListener() {
            @Override
            public void onSelect(ViewChangeEvent t) {
                setFieldValue(t.getColumnIndex());
            }
        });
        statusLabel.setForeground(Color.red);
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setText(".");
        // Focus can move to this field without running the current focus owner's input verifier.
        numberField.setVerifyInputWhenFocusTarget(false);
        inputPanel.setLayout(inputLayout);
        inputPanel.add(hintLabel);
        inputPanel.add(numberField);
        this.add(statusLabel, null);
        this.add(inputPanel, null);
        this.add(actionButton, null);
    }

    /**
     * Reads the current value of the number field.
     * @return The entered number, or 0 if unparseable
     */
    private int readFieldValue() {
        try {
            // Any text that does not parse, including an empty field or a value too large for an
            // int, reads as 0, so the owner is sent to position 0.
            return new Integer(numberField.getText()).intValue();
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Sets the number field value.
     * @param value  The value to display
     */
    private void setFieldValue(int value) {
        if (!this.ignoreInput) {
            numberField.setText(new Integer(value).toString());
        }
    }

    private void onButtonPressed(ActionEvent e) {
        owner.showAnimation();
    }

    /**
     * Advances to the next frame in the attached sheet data.
     * @param includeSubsets  If true, include subset frames
     */
    private void seekNextFrame(boolean includeSubsets) {
        // A local copy is used so that seeking never moves frameIndex; only findNextFrame moves
        // it.
        int index = frameIndex;
        do {
            index++;
            Property frame = frames.getAt(index);
            // Past the end of the series, the last frame is used, so the seek stops at the final
            // frame and does not fail.
            if (frame == null) {
                frame = frames.getLast();
            }
            // The non-short-circuit | has the same result as || here, because both sides are plain
            // booleans.
            if (!(frame.getSubset()) | includeSubsets) {
                owner.seek(frame.number);
                return;
            }
        } while (index < frames.countVisible() - 1);
        // If every remaining frame is a subset that is being skipped, the view goes back to
        // position 0.
        owner.seek(0);
    }

    /**
     * Finds and returns the next frame in the sequence.
     * @param includeSubsets  If true, include subset frames
     * @return The next Property, or null if end reached
     */
    private Property findNextFrame(boolean includeSubsets) {
        if (frames == null) {
            return null;
        }
        // This loop moves frameIndex itself, so each call uses up one or more entries, including
        // skipped subset frames.
        do {
            frameIndex++;
            Property frame = frames.getAt(frameIndex);
            if (frame == null) {
                // Past the end, this returns the last frame again and not null. advanceFrame then
                // gets a count of 0 and records nothing more.
                return frames.getLast();
            }
            if (!(includeSubsets || !frame.getSubset())) {
                continue;
            }
            return frame;
        } while (frameIndex < frames.countVisible() - 1);
        return null;
    }

    /**
     * Advances to the next frame, recording time markers if an animator is attached.
     * Interpolates intermediate time values between the last and the current frame.
     * @param includeSubsets  If true, include subset frames
     */
    private void advanceFrame(boolean includeSubsets) {
        int index;  // loop variable
        Property frame = findNextFrame(includeSubsets);
        if (frame == null) {
            return;
        }
        // Before the first recording the previous frame number is taken as 0.
        int prevNumber = (lastFrame == null) ? 0 : lastFrame.number;
        int interpolatedCount = frame.number - prevNumber;  // Number of frames to interpolate
        // The first frame records only the current media time; the interpolation below needs a
        // previous time to start from.
        if (lastFrame == null) {
            // First frame - record time directly
            lastFrame = frame;
            lastTime = this.player.getMediaTime().getSeconds();
            animator.addValue(lastTime);
        } else if (interpolatedCount > 0) {
            // Interpolate time markers between last and current frame
            double currentTime = this.player.getMediaTime().getSeconds();
            double timeDelta = currentTime - lastTime;
            index = 1;
            // One time is recorded for each frame number passed, spread evenly and ending at the
            // current time. For example, last frame 4 at 2.0 s and new frame 7 at 3.5 s records
            // 2.5, 3.0 and 3.5.
            while (index <= interpolatedCount) {
                double fraction = (double) index / interpolatedCount;
                double interpolatedTime = lastTime + fraction * timeDelta;
                animator.addValue(interpolatedTime);
                index++;
            }
            lastFrame = frame;
            // The next span starts from the animator's last stored time, not from currentTime.
            lastTime = animator.last();
        }
        // Seeking happens even when nothing was recorded, such as when the frame number did not
        // increase.
        seekNextFrame(includeSubsets);
    }

    /**
     * Handles key press events.
     * Left arrow: move to previous frame
     * Space/Right arrow: advance to next frame (with sync if attached)
     * @param e  Key event
     */
    private void handleKeyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_LEFT) {
            owner.advanceBy(-1);
        } else if (((e.getKeyCode() == KeyEvent.VK_SPACE) | (e.getKeyCode() == KeyEvent.VK_RIGHT))) {
            if (hasAnimator) {
                // Use synchronized animation mode
                int syncMode = owner.preferences.getAudioSyncStyle();
                // The sync style values 1 to 3 match the choices AudioFileSyncOptions.confirm
                // saves; any other value makes Space and Right do nothing.
                if (syncMode == 1) {
                    // Mode 1: Record current time and advance
                    this.animator.addValue(this.player.getMediaTime().getSeconds());
                    owner.advanceBy(1);
                } else if (syncMode == 2) {
                    // Mode 2: Advance to next frame, skipping subset frames
                    advanceFrame(false);
                } else if (syncMode == 3) {
                    // Mode 3: Advance including subset frames
                    advanceFrame(true);
                }
            } else {
                // No animator - just advance by one
                owner.advanceBy(1);
            }
        }
    }

    /**
     * Handles key release events.
     * Number keys: set cursor to entered frame number
     * @param e  Key event
     */
    private void handleKeyReleased(KeyEvent e) {
        if (((e.getKeyCode() >= KeyEvent.VK_0 && e.getKeyCode() <= KeyEvent.VK_9) |
                (e.getKeyCode() >= KeyEvent.VK_NUMPAD0 && e.getKeyCode() <= KeyEvent.VK_NUMPAD9))) {
            // The flag is set while the owner moves, so the selection callback it triggers does
            // not rewrite the field during typing.
            this.ignoreInput = true;
            owner.setRange(readFieldValue(), 0, 0);
            this.ignoreInput = false;
        }
    }

    /**
     * Attaches an animator for recording animation data.
     * @param player  Media player for time reference
     * @param drill   Drill containing animator data
     */
    public void attachAnimator(MediaPlayerWrapper player, Drill drill) {
        this.player = player;
        this.animator = drill.getSync();
        this.hasAnimator = this.animator != null ? true : false;
        // Recording starts again from the beginning of the owner's current sheet each time an
        // animator is attached.
        this.frames = owner.getSheet();  // Get sheet data from parent
        frameIndex = -1;
        lastFrame = null;
        this.statusLabel.setText(StringResources.getText("track.ManualAnimatorPanel.7"));
    }

    /**
     * Detaches the animator, switching to manual mode.
     */
    public void detachAnimator() {
        // player, animator and frames are kept; only the flag changes, so key handling goes back
        // to plain stepping.
        this.hasAnimator = false;
        this.statusLabel.setText(StringResources.getText("track.ManualAnimatorPanel.8"));
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        numberField.setVisible(visible);
        actionButton.setVisible(visible);
        if (visible) {
            numberField.requestFocus();
            // Save current default button and set action button as default
            this.savedDefaultButton = this.getRootPane().getDefaultButton();
            savedEscapeAction = this.getRootPane().getActionMap().get("ESCAPE");
            WindowUtil.bindDefaultButtons(this.getRootPane(), actionButton, actionButton);
        } else {
            // Detach animator and restore dialog's default button
            detachAnimator();
            if (savedDefaultButton != null) {
                this.getRootPane().setDefaultButton(savedDefaultButton);
            }
            if (savedEscapeAction != null) {
                this.getRootPane().getActionMap().put("ESCAPE", savedEscapeAction);
            }
            // Hiding always detaches the animator, so the next showing needs attachAnimator again
            // before it records.
            actionButton.setDefaultCapable(false);
        }
    }
}
