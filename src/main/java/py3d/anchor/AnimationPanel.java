/*
 * Provides a transport strip for frame animation: a scrub slider between jump-to-start and
 * jump-to-end buttons, play, pause and stop buttons, and loop, all, sound, step and fast toggles.
 * Button handlers change toggle states and then call startPlayback or stopMedia, which set the
 * timeline player's mode and cursor and notify registered AnchorListener objects with
 * SelectionEvent messages. PlaybackTimer advances a sub-frame index and the frame shown in the
 * track panel, timed either by a tempo-derived delay or, in sound mode, by audio media time
 * against the score's sync points. FrameStepper moves the playhead while the slider is held off
 * centre. Audio is reloaded when the score reports a page blur, and an optional shared media
 * window can take over starting the audio.
 */
package py3d.anchor;

import app.curve.Drill;
import app.curve.PageListenerAdapter;
import app.curve.SceneEvent;
import app.format.MediaPlayerWrapper;
import app.license.WindowUtil;
import app.realview.AvatarListener;
import app.realview.RealViewApp.SequenceItem;
import app.realview.ViewEvent;
import app.startup.RealViewWindow;
import layout.BoxLayoutAdapter;
import layout.StretchFlowLayout;
import py3d.app.Application;
import py3d.app.LicenseManager;
import py3d.app.StringResources;
import py3d.drill.ui.DrillOptionsDialog;
import py3d.ui.MenuToggleButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.media.Time;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;

public class AnimationPanel extends JPanel
{
    public static final int PREFERRED_WIDTH = 90;
    public static final int PREFERRED_HEIGHT = 60;
    /**
     * AnchorListener objects added through addPlaybackListener; each fire method walks them by
     * index in registration order.
     */
    private final Vector listenerList = new Vector();

    private JFrame frame;
    private Application project;
    private TimelinePanel player;
    private TrackPanel frameSource;
    private ManualAnimatorPanel detailPanel;
    private Drill score;
    private MediaPlayerWrapper audio = null;
    private final FrameStepper stepper = new FrameStepper();
    private final PlaybackTimer playback = new PlaybackTimer();
    /**
     * Frame that PlaybackTimer treats as current; startPlayback sets it and each track selection
     * event overwrites it.
     */
    private int currentFrame = 0;
    private RealViewWindow realViewWindow = null;
    /**
     * Captured in startPlayback from the shared window's minimized state; stopMedia collapses the
     * HUD only when this is true.
     */
    private boolean wasRunning = false;
    /**
     * Set by trackListener when an item is attached and cleared when the attachment changes; while
     * false, isMediaVisible returns false without touching realViewWindow.
     */
    private boolean mediaActive = false;
    /**
     * Name of the audio file that opened successfully, or empty when none is loaded;
     * onTrackChanged compares against it to skip reloading.
     */
    private String lastTrack = "";
    MenuToggleButton playButton;
    MenuToggleButton pauseButton;
    MenuToggleButton stopButton;
    MenuToggleButton loopButton;
    MenuToggleButton allButton;
    MenuToggleButton soundButton;
    MenuToggleButton stepButton;
    MenuToggleButton fastButton;
    MenuToggleButton trackBeginButton;
    MenuToggleButton trackEndButton;
    /**
     * Scrub slider ranging over 0..16, with 8 as the rest position meaning zero speed.
     */
    private final JSlider speedSlider = new JSlider();
    private final JPanel sliderPanel = new JPanel();
    private final BorderLayout borderLayout = new BorderLayout();
    private final JPanel transportPanel = new JPanel();
    private final BoxLayoutAdapter transportLayout = new BoxLayoutAdapter();
    private final JPanel togglePanel = new JPanel();
    private final StretchFlowLayout mainLayout = new StretchFlowLayout();
    private final GridLayout toggleLayout = new GridLayout();
    private final Border sliderBorder = BorderFactory.createEmptyBorder(0, 0, 3, 0);
    private final Border transportBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);
    private final Border panelBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);

    /**
     * Registered with the shared window only in setMediaPlayer, so mediaActive can only become
     * true once realViewWindow is non-null.
     */
    private final AvatarListener trackListener = new AvatarListener()
    {
        @Override
        public void onAttached(SequenceItem item)
        {
            mediaActive = true;
        }

        @Override
        public void onAttachmentChanged(SequenceItem item)
        {
            mediaActive = false;
        }

        @Override
        public void onItemChanged(ViewEvent event)
        {
            // Audio is started here only for an attached item while sound mode is on.
            if (!mediaActive) return;
            if (!soundButton.isSelected()) return;

            audio.play();
            // The timer is left off while the detail panel is showing, as in step mode and the
            // live sync branch of startPlayback.
            if (!detailPanel.isVisible()) playback.start();
        }
    };

    // 构造动画播放面板
    public AnimationPanel(JFrame frame, Application project, TrackPanel frameSource,
                          TimelinePanel player, ManualAnimatorPanel detailPanel, Drill score)
    {
        // An exception anywhere in this setup is printed and swallowed, and the constructor goes
        // on to the edition check below.
        try
        {
            this.frameSource = frameSource;
            this.player = player;
            this.score = score;
            this.frame = frame;
            this.detailPanel = detailPanel;
            this.project = project;
            audio = new MediaPlayerWrapper();

            //初始化控件
            playButton = new MenuToggleButton(project.getPreferences().getImagePath("buttonPlay.png"));
            pauseButton = new MenuToggleButton(project.getPreferences().getImagePath("buttonPause.png"));
            stopButton = new MenuToggleButton(project.getPreferences().getImagePath("buttonStop.png"));
            loopButton = new MenuToggleButton(project.getPreferences().getImagePath("buttonLoop.png"));
            allButton = new MenuToggleButton(project.getPreferences().getImagePath("buttonAll.png"));
            soundButton = new MenuToggleButton(project.getPreferences().getImagePath("buttonSound.png"));
            stepButton = new MenuToggleButton(project.getPreferences().getImagePath("buttonStep.png"));
            fastButton = new MenuToggleButton(project.getPreferences().getImagePath("buttonFast.png"));
            trackBeginButton = new MenuToggleButton(project.getPreferences().getImagePath("countTrackBegin.png"));
            trackEndButton = new MenuToggleButton(project.getPreferences().getImagePath("countTrackEnd.png"));

            // Must run after all buttons are created, because it attaches listeners to them and
            // places them in the layout.
            initComponents();
            setBackground(project.getDialogs().getBaseColor());
            // Adding or removing a page stops playback and turns sound mode off; a page blur hands
            // the scene to onTrackChanged to reload audio.
            score.addListener(new PageListenerAdapter()
            {
                @Override
                public void onPageRemoved(SceneEvent sceneEvent)
                {
                    stopMedia();
                    soundButton.deselect();
                }

                @Override
                public void onPageAdded(SceneEvent sceneEvent)
                {
                    stopMedia();
                    soundButton.deselect();
                }

                @Override
                public void onPageBlurred(SceneEvent sceneEvent)
                {
                    onTrackChanged(sceneEvent);
                }
            });

            // Track selections update currentFrame, so the next timer tick continues from the
            // frame the user picked.
            frameSource.addTrackListener(new SelectionListener()
            {
                @Override
                public void onSelect(ViewChangeEvent event)
                {
                    updateFrame(event);
                }
            });
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }

        // 这些版本默认选中全部帧
        if (project.getUpdater().hasEdition(LicenseManager.FLAG_DRILL_PLAYER) |
            project.getUpdater().hasEdition(LicenseManager.FLAG_DIRECTOR_VIEWER) |
            project.getUpdater().hasEdition(LicenseManager.FLAG_DRILL_DESIGNER))
        {
            // Any one of these three editions preselects the all-frames toggle, so the play range
            // spans the whole count instead of the markers.
            allButton.setSelected(true);
        }
    }

    private void initComponents() throws Exception
    {
        setBorder(panelBorder);

        this.setPreferredSize(new Dimension(PREFERRED_WIDTH, PREFERRED_HEIGHT));
        // onSliderChanged maps value v to speed 8 - v, giving -8..8; for example, value 12 gives
        // -4 (forward) and value 3 gives 5 (backward).
        speedSlider.setMaximum(16);
        speedSlider.setMajorTickSpacing(8);
        speedSlider.setMinorTickSpacing(2);
        speedSlider.setRequestFocusEnabled(false);
        speedSlider.setPaintTicks(true);
        speedSlider.setOpaque(false);

        // Set before the change listener is added, so this initial centring does not start the
        // stepper.
        speedSlider.setValue(8);
        speedSlider.setFocusable(false);
        speedSlider.addChangeListener(new javax.swing.event.ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent event)
            {
                onSliderChanged(event);
            }
        });

        // Release and press are handled by two separate listeners: release recentres and stops
        // scrubbing, press prepares the player.
        speedSlider.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseReleased(MouseEvent e)
            {
                handleSliderReleased(e);
            }
        });

        speedSlider.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                handleSliderPressed(e);
            }
        });

        trackBeginButton.setSize(new Dimension(20, 20));
        trackBeginButton.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                handleTrackBeginClick(e);
            }
        });

        trackEndButton.setPreferredSize(new Dimension(15, 10));
        trackEndButton.setSize(new Dimension(20, 20));
        trackEndButton.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                handleTrackEndClick(e);
            }
        });

        if (!WindowUtil.isTooltipsHidden())
        {
            playButton.setToolTipText(StringResources.getText("track.AnimationPanel.10"));
        }

        playButton.setSize(new Dimension(40, 20));
        // Play, pause, stop, loop, all, step and fast react on mouse press; sound and the two
        // track buttons react on a full click.
        playButton.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                handlePlayClick(e);
            }
        });

        if (!WindowUtil.isTooltipsHidden())
        {
            pauseButton.setToolTipText(StringResources.getText("track.AnimationPanel.11"));
        }

        pauseButton.setSize(new Dimension(20, 20));
        pauseButton.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                handlePauseClick(e);
            }
        });

        if (!WindowUtil.isTooltipsHidden())
        {
            stopButton.setToolTipText(StringResources.getText("track.AnimationPanel.12"));
        }

        stopButton.setSize(new Dimension(20, 20));
        // Stop acts as a momentary button: pressing selects it and stops playback, and releasing
        // only deselects it.
        stopButton.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                handleStopPressed(e);
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                handleStopReleased(e);
            }
        });

        if (!WindowUtil.isTooltipsHidden())
        {
            loopButton.setToolTipText(StringResources.getText("track.AnimationPanel.13"));
        }

        loopButton.setSize(new Dimension(20, 20));
        loopButton.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                handleLoopClick(e);
            }
        });

        if (!WindowUtil.isTooltipsHidden())
        {
            allButton.setToolTipText(StringResources.getText("track.AnimationPanel.14"));
        }

        allButton.setSize(new Dimension(20, 20));
        allButton.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                handleAllClick(e);
            }
        });

        if (!WindowUtil.isTooltipsHidden())
        {
            soundButton.setToolTipText(StringResources.getText("track.AnimationPanel.15"));
        }

        soundButton.setSize(new Dimension(20, 20));
        soundButton.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                handleSoundClick(e);
            }
        });

        if (!WindowUtil.isTooltipsHidden())
        {
            stepButton.setToolTipText(StringResources.getText("track.AnimationPanel.16"));
        }

        stepButton.setSize(new Dimension(20, 20));
        stepButton.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                handleStepClick(e);
            }
        });

        if (!WindowUtil.isTooltipsHidden())
        {
            fastButton.setToolTipText(StringResources.getText("track.AnimationPanel.17"));
        }

        fastButton.setSize(new Dimension(20, 20));
        fastButton.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                handleFastClick(e);
            }
        });

        // The panel stacks three rows in order: the slider row, the play/pause/stop row and the
        // five toggles.
        this.setLayout(mainLayout);
        sliderPanel.setLayout(borderLayout);
        transportPanel.setLayout(transportLayout);
        togglePanel.setLayout(toggleLayout);
        mainLayout.setHgap(0);
        mainLayout.setVgap(0);
        sliderPanel.setBorder(sliderBorder);

        sliderPanel.setOpaque(false);

        playButton.setPreferredSize(new Dimension(32, 10));
        transportPanel.setBorder(transportBorder);

        transportPanel.setOpaque(false);
        togglePanel.setOpaque(false);

        togglePanel.add(loopButton, null);
        togglePanel.add(allButton, null);
        togglePanel.add(soundButton, null);
        togglePanel.add(stepButton, null);
        togglePanel.add(fastButton, null);
        togglePanel.setPreferredSize(new Dimension(10, 15));
        transportPanel.add(playButton, null);
        transportPanel.add(pauseButton, null);
        transportPanel.add(stopButton, null);
        transportPanel.setPreferredSize(new Dimension(10, 17));
        // Slider row: start button west, slider centre, end button east.
        sliderPanel.add(trackBeginButton, BorderLayout.WEST);
        sliderPanel.add(speedSlider, BorderLayout.CENTER);
        sliderPanel.add(trackEndButton, BorderLayout.EAST);
        sliderPanel.setPreferredSize(new Dimension(10, 20));
        
        add(sliderPanel, null);
        add(transportPanel, null);
        add(togglePanel, null);
    }

    /**
     * Hands cleanup to the audio wrapper and clears the loaded name before the superclass
     * finalizer runs.
     */
    @Override
    protected void finalize() throws Throwable
    {
        audio.finalize();
        audio = null;
        lastTrack = "";
        super.finalize();
    }

    /**
     * Replays a stop press and release with null events; it has an effect only while play is
     * checked.
     */
    public void stopPlayback()
    {
        handleStopPressed(null);
        handleStopReleased(null);
    }

    /**
     * Replays a play press with a null event, which skips the Alt check; because the handler
     * toggles, calling this while play is checked stops playback instead.
     */
    public void play()
    {
        handlePlayClick(null);
    }

    /**
     * Checking mediaActive first also guards the window reference, which is only set before
     * mediaActive can become true.
     */
    private boolean isMediaVisible()
    {
        if (!mediaActive) return false;
        else return realViewWindow.isVisible();
    }

    // 停止段落
    private void stopMedia()
    {
        // The HUD is collapsed only if it was minimized when playback started, which restores the
        // window's earlier state; stopping the timer also pauses audio.
        if (isMediaVisible() && wasRunning) realViewWindow.collapseHud();
        playback.stop();
        // 发出UI触发事件
        fireStopEvent();
        // Turned off last, after listeners have already received the stop event.
        player.setMode(ViewChangeEvent.MODE_OFF);
    }

    // 播放段落
    private void startPlayback()
    {
        // 发布播放范围
        fireRangeEvent();

        // 准备共享播放器
        if (isMediaVisible())
        {
            // 记住播放器状态
            wasRunning = realViewWindow.isMinimized();

            // 为当前段落准备播放器
            realViewWindow.restoreHud();
        }

        // 打开播放面板并重置
        player.setMode(ViewChangeEvent.MODE_ON);
        // The start frame is 0 in all-frames mode, or the left marker otherwise.
        int target = getStartFrame();

        // 声音模式下从前一帧开始
        if (soundButton.isChecked()) target = Math.max(target - 1, 0);

        // 初始化跟踪帧
        player.setCursor(target);
        // The first timer tick wraps index to 0 and shows currentFrame + 1, so in sound mode
        // target 5 becomes cursor 4 and the first tick lands on 5; target 0 stays 0.
        currentFrame = target;

        // 根据模式选择播放方式
        if (stepButton.isChecked())
        {
            // Step mode hides this strip behind the detail panel and starts no timer and sends no
            // play event.
            detailPanel.setVisible(true);
            setVisible(false);
        }
        else if (soundButton.isChecked() && score.getSync().isEmpty() && audio.isReady())
        {
            // 特殊情况直播帧同步
            detailPanel.setVisible(true);
            // Live sync branch for sound mode when no sync points exist yet: the detail panel
            // drives frames from the audio, and all frames are forced on.
            setVisible(false);
            allButton.select();
            detailPanel.attachAnimator(audio, score);

            // When the shared window is visible, its onItemChanged callback starts the audio
            // instead.
            if (!isMediaVisible()) audio.play();
            firePlayEvent();
        }
        else
        {
            detailPanel.setVisible(false);
            setVisible(true);
            // Normal and fast modes compute the tick delay and start PlaybackTimer.
            playback.updateDelay();
            firePlayEvent();
        }
        
    }

    /**
     * With 120 frames and all on, the range is 0..119; otherwise it is the left and right marker
     * values.
     */
    private int getStartFrame()
    {
        if (allButton.isChecked()) return 0;
        else return player.getMarkerValue(Anchor.LEFT);
    }

    private int getEndFrame()
    {
        if (allButton.isChecked()) return player.getCount() - 1;
        else return player.getMarkerValue(Anchor.RIGHT);
    }

    // 更新当前帧
    private void updateFrame(ViewChangeEvent event)
    {
        currentFrame = event.getColumnIndex();
    }

    // 场景音频属性改变时加载音频文件
    private synchronized void onTrackChanged(SceneEvent sceneEvent)
    {
        // A non-empty name equal to the loaded one, ignoring case, returns without reloading.
        String name = sceneEvent.getSync().getAudioName();

        // 如果音频没有改变，仅退出
        if ((name != "") && (name.equalsIgnoreCase(lastTrack))) return;

        // The previous audio is released before any new open, so a failed open leaves no track
        // loaded and lastTrack empty.
        audio.release();
        lastTrack = "";
        // An empty name leaves no track loaded.
        if (name == "")
        {
            lastTrack = "";
            return;
        }

        // 加载新的音频文件
        int result = audio.open(name);
        // Codes 3 and 2 each show their own message, and any other nonzero code fails silently; in
        // every failure lastTrack stays empty, so the same name is retried on the next blur.
        if (result != 0)
        {
            if (result == 3)
                JOptionPane.showMessageDialog(AnimationPanel.this, StringResources.getText("track.AnimationPanel.19"));
            if (result == 2)
                JOptionPane.showMessageDialog
                (
                    AnimationPanel.this, 
                    StringResources.getText("track.AnimationPanel.20") + name + StringResources.getText("track.AnimationPanel.21")
                );
            return;
        }

        // 存储名称便于后续比较
        lastTrack = name;
    }

    // 处理事件
    private void handlePlayClick(MouseEvent event)
    {
        // 按住Alt键时打开选项对话框
        if (event != null && event.isAltDown())
        {
            // Alt-press only opens the options dialog and leaves every button state unchanged.
            new DrillOptionsDialog(score, project, null, DrillOptionsDialog.TAB_PROPERTIES).setVisible(true);
            return;
        }

        // 更新按钮状态
        playButton.toggle();
        // Starting or stopping from the play button always clears pause.
        pauseButton.deselect();

        if (playButton.isUnchecked())
        {
            stopMedia();
        }

        else if (audio.isRealizing())
        {
            // While audio is still realizing, play is reverted and nothing starts.
            JOptionPane.showMessageDialog(this, StringResources.getText("track.AnimationPanel.22"));
            playButton.deselect();
        }

        else
        {
            startPlayback();
        }
    }

    private void handlePauseClick(MouseEvent event)
    {
        // After the toggle there are three cases: stopped with pause now on starts playback and
        // leaves pause checked; playing with pause now off restarts the timer; every other
        // combination stops the timer and sends a pause event.
        pauseButton.toggle();

        if (playButton.isUnchecked() && pauseButton.isChecked())
        {
            // 再次播放时恢复显示
            playButton.select();
            startPlayback();
            fireResumeEvent();
        }
        else if (playButton.isChecked() && !pauseButton.isChecked())
        {
            // 取消暂停并继续窗体
            playback.updateDelay();
            fireResumeEvent();
        }
        else
        {
            // 暂停示意
            playback.stop();
            firePauseEvent();
        }
    }

    private void handleStopPressed(MouseEvent event)
    {
        // Does nothing when already stopped, so repeated stopPlayback calls are harmless to the
        // state.
        if (playButton.isChecked())
        {
            stopButton.select();
            playButton.deselect();
            pauseButton.deselect();

            // 停止播放器
            stopMedia();
        }
    }

    private void handleStopReleased(MouseEvent event)
    {
        stopButton.deselect();
    }
    
    private void handleLoopClick(MouseEvent event)
    {
        // PlaybackTimer reads loopButton on every tick, so the change takes effect on the next
        // range overrun.
        loopButton.toggle();

        SelectionEvent selection = new SelectionEvent(this);
        selection.setEnabled(loopButton.isChecked());
        for (int t = 0; t < listenerList.size(); t++)
        {
            AnchorListener listener = (AnchorListener)listenerList.elementAt(t);
            listener.onLoopChanged(selection);
        }
    }

    private void handleAllClick(MouseEvent event)
    {
        // The timer reads the range on each tick; with the shared window showing, playback is
        // restarted so the window and listeners get the new range.
        allButton.toggle();        
        // 处理音频播放时的特殊情况
        if (isMediaVisible() && playButton.isChecked())
        {
            stopMedia();
            startPlayback();
        }

        SelectionEvent selection = new SelectionEvent(this);
        selection.setEnabled(allButton.isChecked());
        for (int t = 0; t < listenerList.size(); t++)
        {
            AnchorListener listener = (AnchorListener)listenerList.elementAt(t);
            listener.onAllFramesChanged(selection);
        }
    }

    // 当音频被加载时显示声音同步选项
    private boolean promptForTrack()
    {
        AudioFileSyncOptions options;

        // 显示同步选择
        options = new AudioFileSyncOptions(frame, project, score);
        // A choice of 0 returns false and leaves the sync style untouched; any other choice is
        // passed to the network handler.
        if (options.getChoice() == 0)
        {
            return false;
        }

        // 创建同步实体
        project.getNetworkHandler().setAudioSyncStyle(options.getChoice());
        return true;
    }

    private void handleSoundClick(MouseEvent event)
    {
        // 决定运输是正在运行还是停
        boolean wasPlaying = playButton.isChecked() && pauseButton.isUnchecked();
        // Paused playback is not counted as running, so it is not stopped or resumed here.
        if (wasPlaying) stopPlayback();

        // 按住Alt键时允许清除同步数据
        if ((event != null) && event.isAltDown() && audio.isReady())
        {
            if (JOptionPane.showConfirmDialog
            (
                frame, 
                StringResources.getText("track.AnimationPanel.23"), 
                StringResources.getText("track.AnimationPanel.24"), 
                JOptionPane.YES_NO_OPTION
            ) == JOptionPane.YES_OPTION)
            {
                // The deselect here is followed by the toggle below, so after a confirmed clear
                // the sound state results from toggling an unchecked button.
                score.getSync().clear();
                soundButton.deselect();
            }
        }

        // 更新切换按钮状态
        soundButton.toggle();
        // Sound, step and fast are mutually exclusive; each of their handlers clears the other
        // two.
        stepButton.deselect();
        fastButton.deselect();

        // 启用声音模式时检查音频
        if (soundButton.isChecked())
        {
            // 在没有提供音频文件时提供一个选项
            if (!audio.isReady())
            {
                if (JOptionPane.showConfirmDialog
                (
                    frame, 
                    StringResources.getText("track.AnimationPanel.25"), 
                    StringResources.getText("track.AnimationPanel.26"), 
                    JOptionPane.YES_NO_OPTION
                ) == JOptionPane.YES_OPTION)
                {
                    new DrillOptionsDialog(score, project, null, DrillOptionsDialog.TAB_PROPERTIES).setVisible(true);
                }

                // 仍无音频时取消选中声音按钮
                if (!audio.isReady())
                {
                    // Still no audio after the dialog: sound is turned off and listeners are not
                    // notified.
                    soundButton.deselect();
                    return;
                }
            }

            // 尚无同步数据时提示用户选择同步方式
            if (score.getSync().isEmpty())
            {
                // On acceptance, playback restarts from frame 0 with all frames on; because sync
                // is still empty and audio is ready, startPlayback takes the live sync branch.
                // Both outcomes return without sending onSoundChanged.
                if (promptForTrack())
                {
                    allButton.select();
                    stopPlayback();
                    audio.seek(new Time(0.0));
                    play();
                }
                else
                {
                    soundButton.deselect();
                }
                return;
            }

            // 根据需要重新开始
            if (wasPlaying) play();
        }

        // 通知监听器
        SelectionEvent selection;

        selection = new SelectionEvent(this);
        selection.setEnabled(soundButton.isChecked());
        for (int t = 0; t < listenerList.size(); t++)
        {
            AnchorListener listener = (AnchorListener)listenerList.elementAt(t);
            listener.onSoundChanged(selection);
        }
    }

    private void handleStepClick(MouseEvent event)
    {
        // Counts paused playback as running, unlike the sound and fast handlers, so a paused run
        // is restarted in the new mode.
        boolean wasPlaying = playButton.isChecked();

        // 确保事件停止
        if (wasPlaying) stopPlayback();

        stepButton.toggle();
        soundButton.deselect();
        fastButton.deselect();

        // The restart runs startPlayback, which chooses its branch from the new step state.
        if (wasPlaying) play();

        SelectionEvent selection;
        selection = new SelectionEvent(this);
        selection.setEnabled(stepButton.isChecked());
        for (int t = 0; t < listenerList.size(); t++)
        {
            AnchorListener listener = (AnchorListener)listenerList.elementAt(t);
            listener.onStepChanged(selection);
        }
    }

    private void handleFastClick(MouseEvent event)
    {
        // Only the timer is stopped, so play stays checked and updateDelay below can restart it at
        // the new rate.
        boolean wasPlaying = playButton.isChecked() && pauseButton.isUnchecked();

        // 确保时间停止
        if (wasPlaying) playback.stop();

        fastButton.toggle();
        stepButton.deselect();
        soundButton.deselect();

        // 处理音频播放时的特殊情况
        if (isMediaVisible() && playButton.isChecked())
        {
            stopMedia();
            startPlayback();
        }

        // 根据需要更新时间和重新
        if (wasPlaying) playback.updateDelay();

        SelectionEvent selection;

        selection = new SelectionEvent(this);
        selection.setEnabled(fastButton.isChecked());
        for (int t = 0; t < listenerList.size(); t++)
        {
            AnchorListener listener = (AnchorListener)listenerList.elementAt(t);
            listener.onFastChanged(selection);
        }
    }
    
    private void handleSliderPressed(MouseEvent event)
    {
        // When stopped, the player is switched on so scrubbing shows the cursor; when playing,
        // listeners are told to stop while the user scrubs.
        if (playButton.isUnchecked())
        {
            player.setMode(ViewChangeEvent.MODE_ON);
        }
        else
        {
            fireStopEvent();
        }
    }

    // 改变动画速度
    private void onSliderChanged(ChangeEvent event)
    {
        // 滑块居中时速度为0，符号表示方向
        int speed = 8 - speedSlider.getValue();
        // The first change only starts the timer at whatever speed it last had; the new speed
        // applies from the next change event.
        if (stepper.isRunning()) stepper.setSpeed(speed);
        else stepper.start();
    }

    private void handleSliderReleased(MouseEvent event)
    {
        // Recentring fires the change listener while the stepper is still running, setting speed 0
        // before it is stopped.
        speedSlider.setValue(8);
        stepper.stop();

        if (playButton.isUnchecked())
        {
            player.setMode(ViewChangeEvent.MODE_OFF);
        }
        else
        {
            // Playback was running before the scrub, so listeners are told to play again from the
            // current playhead.
            firePlayEvent();
        }
    }
    
    private void handleTrackBeginClick(MouseEvent event)
    {
        // While playing, the cursor jumps to the range start, and stop and play events bracket the
        // jump unless paused; when off, the view is reset instead.
        if (player.getMode() == ViewChangeEvent.MODE_ON)
        {
            if (pauseButton.isUnchecked()) fireStopEvent();
            player.setCursor(getStartFrame());
            if (pauseButton.isUnchecked()) firePlayEvent();
        }
        else
        {
            player.resetView();
        }        
    }

    private void handleTrackEndClick(MouseEvent event)
    {
        if (player.getMode() == ViewChangeEvent.MODE_ON)
        {
            if (pauseButton.isUnchecked()) fireStopEvent();
            player.setCursor(getEndFrame());
            // Jumping to the end leaves playback paused: pause is selected and the timer stopped,
            // with no play event after the stop.
            pauseButton.select();
            playback.stop();
        }
        else
        {
            player.scrollToEnd();
        }
    }

    public synchronized void addPlaybackListener(AnchorListener listener)
    {
        listenerList.addElement(listener);
    }

    public synchronized void removePlaybackListener(AnchorListener listener)
    {
        listenerList.removeElement(listener);
    }

    private void fireStopEvent()
    {
        SelectionEvent selection = new SelectionEvent(this);
        selection.setMode(SelectionEvent.MODE_STOP);
        for (int t = 0; t < listenerList.size(); t++)
        {
            AnchorListener listener = (AnchorListener)listenerList.elementAt(t);
            listener.onPlaybackChanged(selection);
        }
    }

    /**
     * Play, pause and resume events carry the playhead position as their start; the stop event
     * carries none.
     */
    private void firePlayEvent()
    {
        SelectionEvent selection = new SelectionEvent(this);
        selection.setMode(SelectionEvent.MODE_PLAY);
        selection.setStart(player.getPlayheadPosition());
        for (int t = 0; t < listenerList.size(); t++)
        {
            AnchorListener listener = (AnchorListener)listenerList.elementAt(t);
            listener.onPlaybackChanged(selection);
        }
    }

    private void firePauseEvent()
    {
        SelectionEvent selection = new SelectionEvent(this);
        selection.setMode(SelectionEvent.MODE_PAUSE);
        selection.setStart(player.getPlayheadPosition());
        for (int t = 0; t < listenerList.size(); t++)
        {
            AnchorListener listener = (AnchorListener)listenerList.elementAt(t);
            listener.onPlaybackChanged(selection);
        }
    }

    private void fireResumeEvent()
    {
        SelectionEvent selection = new SelectionEvent(this);
        selection.setMode(SelectionEvent.MODE_RESUME);
        selection.setStart(player.getPlayheadPosition());
        for (int t = 0; t < listenerList.size(); t++)
        {
            AnchorListener listener = (AnchorListener)listenerList.elementAt(t);
            listener.onPlaybackChanged(selection);
        }
    }
    
    /**
     * Sent first in startPlayback, so listeners know the range before the play event.
     */
    private void fireRangeEvent()
    {
        SelectionEvent selection = new SelectionEvent(this);
        selection.setMode(SelectionEvent.MODE_RANGE);
        selection.setRange(getStartFrame(), getEndFrame());
        for (int t = 0; t < listenerList.size(); t++)
        {
            AnchorListener listener = (AnchorListener)listenerList.elementAt(t);
            listener.onPlaybackChanged(selection);
        }
    }
    
    /**
     * Sent through onChange rather than onPlaybackChanged, only when a loop wraps back to the
     * start frame.
     */
    private void fireFrameEvent()
    {
        SelectionEvent selection = new SelectionEvent(this);
        selection.setStart(player.getPlayheadPosition());
        for (int t = 0; t < listenerList.size(); t++)
        {
            AnchorListener listener = (AnchorListener)listenerList.elementAt(t);
            listener.onChange(selection);
        }
    }



    public void setMediaPlayer(RealViewWindow window)
    {
        // A null window is ignored and any earlier window stays in use.
        if (window == null) return;
        realViewWindow = window;
        realViewWindow.addStateListener(trackListener);
    }
    
    // 在定时器事件播放 

    private class PlaybackTimer implements ActionListener
    {
        /**
         * Created with a zero delay; start applies the current delay before running.
         */
        private Timer timer;
        /**
         * Milliseconds per tick, computed by updateDelay and reset to 500 by stop.
         */
        private int delay = 500;
        private boolean suspended = false;
        /**
         * Media time at which the current sync segment ends; in sound mode the frame advances only
         * once audio passes it.
         */
        private javax.media.Time endTime;
        private javax.media.Time targetTime = null;
        /**
         * Sub-frame step within the current frame, cycling 0..baseSize-1; -1 means the next tick
         * is the first.
         */
        private int index = -1;
        /**
         * Set during a tick so a tick that begins while another is still running returns at once.
         */
        private boolean ticking = false;

        public PlaybackTimer()
        {
            timer = new Timer(0, this);
        }

        @Override
        public synchronized void actionPerformed(ActionEvent e)
        {
            if (suspended | ticking) return;
            ticking = true;

            // 声音模式下按音频时间推进
            if (soundButton.isChecked() && audio.isPlaying())
            {
                // 音频已到达当前段的结束时间
                if (audio.getMediaTime().getSeconds() >= endTime.getSeconds())
                {
                    // 更新下一个时间段
                    endTime = new Time(score.getSync().advance());
                }

                // 还没到段落的结尾
                else
                {
                    ticking = false;
                    return;
                }
            }

            // 递增段计数器     
            index++;
            // With base size 4, ticks run index 0,1,2,3,0; only the tick that wraps to 0 moves to
            // currentFrame + 1, and the others repeat currentFrame at the next sub-step.
            if (index >= score.getBaseSize()) index = 0;

            int frame = currentFrame;

            // 检查是否在同一帧还是下一个
            if (index == 0) frame++;

            // 在播放范围内则显示该帧
            if ((frame >= getStartFrame()) && (frame <= getEndFrame()))
            {
                // Frames inside the range are shown at the current sub-step; past the range, loop
                // restarts at the start frame and otherwise playback stops.
                frameSource.setRange(frame, index, score.getBaseSize());
            }
            else if (loopButton.isChecked())
            {
                //通知循环重新开始
                fireFrameEvent();

                //重置帧播放
                frameSource.setRange(getStartFrame(), index, score.getBaseSize());

                //重新定位音频
                if (soundButton.isChecked())
                {
                    // On a loop in sound mode, audio is paused and moved to the sync time of the
                    // new playhead before playing again, unless the shared window starts it.
                    audio.pause();
                    setTimeFromFrame();
                    if (!isMediaVisible()) audio.play();
                }
            }
            else
            {
                stopPlayback();
            }
            ticking = false;
        }

        // 按当前帧计算音频位置
        private void setTimeFromFrame()
        {
            // Each frame spans baseSize sync steps; for example, playhead 3 with base size 4
            // rewinds and then advances 12 times to reach that frame's sync time.
            int total = player.getPlayheadPosition() * score.getBaseSize();
            double time = score.getSync().rewind();

            for (int t = 0; t < total; ++t)
            {
                time = score.getSync().advance();
            }

            endTime = new Time(time);
            // At frame 0, audio seeks to time 0 instead of the rewound sync time.
            if (total == 0) targetTime = new Time(0.0);
            else targetTime = new Time(time);
            audio.seek(targetTime);
        }

        private void updateDelay()
        {
            // Does nothing unless play is checked.
            if (playButton.isChecked())
            {

                // Ticks are ignored until start clears this flag.
                suspended = true;

                // 声音模式下由音频驱动
                if (soundButton.isChecked())
                {
                    // 重设音频文件位置
                    delay = 10;
                    setTimeFromFrame();

                    // 共享播放器可见时由其启动播放
                    if (isMediaVisible()) return;

                    audio.play();
                }

                // 快速模式下速度为四倍
                else if (fastButton.isChecked())
                {
                    delay = new Double(1000.0 / (score.fixedTempo * 4) * 60.0).intValue();
                    delay /= score.getBaseSize();
                }
                else
                {
                    delay = new Double(1000.0 / score.fixedTempo * 60.0).intValue();
                    delay /= score.getBaseSize();
                }
                
                start();
            }
        }

        public void start()
        {
            // Resetting to -1 makes the first tick use index 0 and advance one frame.
            index = -1;
            timer.setDelay(delay);
            timer.start();
            suspended = false;
        }

        private void stop()
        {
            suspended = true;
            timer.stop();
            // Stopping the timer always pauses audio too, so any stop path silences sound mode.
            audio.pause();
            index = -1;
            delay = 500;
        }    
    }



    private class FrameStepper implements ActionListener
    {
        private Timer timer;
        private int speed = 0;

        public FrameStepper()
        {
            timer = new Timer(0, this);
        }

        private void setSpeed(int speed)
        {
            this.speed = speed;
            // The delay shrinks as speed grows: speed ±8 gives 20 ms, ±1 gives 160 ms, and 0 gives
            // 180 ms.
            timer.setDelay((9 - Math.abs(speed)) * 20);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            int frame = player.getPlayheadPosition();
            // Positive speed steps backward and negative speed steps forward; a step that would
            // leave the range is skipped, so the cursor rests at the range edge.
            if (speed > 0)
            {
                frame--;
                if (frame >= getStartFrame())
                    player.setCursor(frame);
            }
            else if (speed < 0)
            {
                frame++;
                if (frame <= getEndFrame())
                    player.setCursor(frame);
            }
        }

        public boolean isRunning()
        {
            return timer.isRunning();
        }

        public void start()
        {
            timer.start();
        }

        public void stop()
        {
            timer.stop();
        }
    }
}
