/*
 * Shows four stacked white rows, each with one centered label, whose text is built from editor,
 * page, track-range and preview events. The full constructor registers listeners that forward each
 * callback to a private handler. The handlers keep text fragments and range bounds in fields, then
 * rebuild a label from those fields and resource strings. The range fields written by
 * onRangeChanged feed the step and ratio calculations, and a Swing timer flashes the third row
 * when the large stride passes the workarea's maxStride. setFontScale resizes fonts and rows from
 * fixed base sizes.
 */
package app.console;

import app.axis.GridView;
import app.curve.Drill;
import app.curve.PageListenerAdapter;
import app.curve.Performer;
import app.curve.SceneEvent;
import app.format.Point2;
import app.ui.widgets.TextLabel;
import layout.StretchFlowLayout;
import py3d.anchor.SelectionListener;
import py3d.anchor.TrackPanel;
import py3d.anchor.ViewChangeEvent;
import py3d.app.Application;
import py3d.app.StringResources;
import py3d.canvas.StageEvent;
import py3d.canvas.StageWindow;
import py3d.canvas.ToolAdapter;
import py3d.editor.DrawingEditor;
import py3d.editor.HandleListener;
import py3d.editor.SelectionEvent;
import py3d.handle.ControlHandle;
import py3d.handle.Handle;
import py3d.handle.SegmentChain;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class WorkareaStatusPanel extends JPanel {
    /**
     * Left null by the no-arg constructor, which registers no listeners; it supplies the
     * selection, the pages, the unit label and maxStride.
     */
    private Drill workarea;
    /**
     * Taken from the editor's viewport; its cellScaleX multiplies distances wherever a scaled
     * figure is shown.
     */
    private GridView calibration;
    /**
     * Absolute gap between the range bounds. Zero switches the range label to its end-only form
     * and suppresses the large step report.
     */
    private int rangeSize = 0;
    /**
     * The average step walks frames from rangeStart up to but not including rangeEnd, so a start
     * above the end visits no frames.
     */
    private int rangeEnd = 0;
    private int rangeStart = 0;
    /**
     * The blinker compares the third row's background to this exact Color instance by reference to
     * decide which colour comes next.
     */
    private final Color blinkColor = Color.white;
    private final BackgroundBlinker blinker = new BackgroundBlinker();
    private final JPanel topRow = new JPanel();
    private final JPanel secondRow = new JPanel();
    private final JPanel thirdRow = new JPanel();
    private final JPanel bottomRow = new JPanel();
    /**
     * Stacks the four rows with no gaps; the rows appear in the order they are added.
     */
    private final StretchFlowLayout rowLayout = new StretchFlowLayout();
    private final TextLabel countLabel = new TextLabel();
    private final TextLabel rangeLabel = new TextLabel();
    private final TextLabel stepLabel = new TextLabel();
    private final TextLabel hintLabel = new TextLabel();
    /**
     * "#0.0" keeps at least one integer digit and one decimal, so 3.14159 prints as "3.1" and
     * twoDecimalFormat prints it as "3.14".
     */
    private final NumberFormat oneDecimalFormat = new DecimalFormat("#0.0");
    private final NumberFormat twoDecimalFormat = new DecimalFormat("#0.00");
    private final BorderLayout topLayout = new BorderLayout();
    private final BorderLayout secondLayout = new BorderLayout();
    private final BorderLayout thirdLayout = new BorderLayout();
    private final BorderLayout bottomLayout = new BorderLayout();
    /**
     * intText, caseText and unitText are joined into the count label; caseText starts as "0" so
     * that label has a number before any event.
     */
    private String intText = "";
    private String caseText = "0";
    private String unitText = "";
    private String lengthText = "";
    /**
     * Holds the distance part of the hint row. Both onHintChanged and updateSampleLabels overwrite
     * it.
     */
    private String hintText = "";
    /**
     * Multiplier used by scaleSize; 1.0 keeps the base sizes set in initComponents.
     */
    private float scaleFactor = 1.0f;

    /**
     * Builds the layout only. Any exception is printed and not rethrown, so the panel may come out
     * partly built.
     */
    public WorkareaStatusPanel() {
        try {
            initComponents();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * workarea and calibration are set before any listener is registered, because every handler
     * reads them. If a step throws, the listeners after it are not registered and the error is
     * only printed.
     */
    public WorkareaStatusPanel(Application appIn, DrawingEditor editorIn, Drill workareaIn,
            TrackPanel trackPanelIn, StageWindow previewIn) {
        try {
            calibration = editorIn.viewport;
            workarea = workareaIn;
            initComponents();

            // Each page move replaces intText with the scene's performer count.
            workarea.addListener(new PageListenerAdapter() {
                @Override
                public void onPageMoved(SceneEvent eventIn) {
                    WorkareaStatusPanel.this.onCountUpdate(eventIn);
                }
            });

            // Each editor callback goes to one handler: data change to case text, selection to int
            // text, drop to hint, move to step text, describe to status text, and hover to the
            // sample labels.
            editorIn.addListener(new HandleListener() {
                @Override
                public void onDataChanged(SelectionEvent patchIn) {
                    WorkareaStatusPanel.this.onCaseChanged(patchIn);
                }

                @Override
                public void onSelected(SelectionEvent patchIn) {
                    WorkareaStatusPanel.this.onIntChanged(patchIn);
                }

                @Override
                public void onDrop(SelectionEvent patchIn) {
                    WorkareaStatusPanel.this.onHintChanged(patchIn);
                }

                @Override
                public void onMove(SelectionEvent patchIn) {
                    WorkareaStatusPanel.this.updateStepText(patchIn);
                }

                @Override
                public void onDescribe(SelectionEvent patchIn) {
                    WorkareaStatusPanel.this.onStatusChanged(patchIn);
                }

                @Override
                public void onHover(SelectionEvent patchIn) {
                    WorkareaStatusPanel.this.updateSampleLabels(patchIn);
                }
            });

            // The range updates only when the track selection stops.
            trackPanelIn.addTrackListener(new SelectionListener() {
                @Override
                public void onStop(ViewChangeEvent rangeIn) {
                    WorkareaStatusPanel.this.onRangeChanged(rangeIn);
                }
            });

            // Entering the preview with the mouse rewrites the step row with the handle-to-cursor
            // distance.
            previewIn.addStageListener(new ToolAdapter() {
                @Override
                public void onMouseEntered(StageEvent sampleIn) {
                    WorkareaStatusPanel.this.updateProgressText(sampleIn);
                }
            });
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Each row asks for a width of Integer.MAX_VALUE (2147483647) and 13 pixels of height, and the
     * panel asks for 56 pixels. setFontScale later rescales these same base values.
     */
    private void initComponents() throws Exception {
        this.setLayout(rowLayout);
        this.setPreferredSize(new Dimension(2147483647, 56));
        this.setBackground(Color.white);
        this.setBorder(BorderFactory.createLoweredBevelBorder());
        countLabel.setBackground(Color.white);
        countLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        countLabel.setHorizontalAlignment(SwingConstants.CENTER);
        rangeLabel.setBackground(Color.white);
        rangeLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        rangeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        stepLabel.setBackground(Color.white);
        stepLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        // The step and hint rows use red text, while the count and range rows keep the default
        // colour.
        stepLabel.setForeground(Color.red);
        stepLabel.setHorizontalAlignment(SwingConstants.CENTER);
        hintLabel.setBackground(Color.white);
        hintLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        hintLabel.setForeground(Color.red);
        hintLabel.setHorizontalAlignment(SwingConstants.CENTER);
        rowLayout.setHgap(0);
        rowLayout.setVgap(0);
        topRow.setLayout(topLayout);
        secondRow.setLayout(secondLayout);
        thirdRow.setLayout(thirdLayout);
        bottomRow.setLayout(bottomLayout);
        topRow.setBackground(Color.white);
        topRow.setPreferredSize(new Dimension(2147483647, 13));
        secondRow.setBackground(Color.white);
        secondRow.setPreferredSize(new Dimension(2147483647, 13));
        thirdRow.setBackground(Color.white);
        thirdRow.setPreferredSize(new Dimension(2147483647, 13));
        bottomRow.setBackground(Color.white);
        bottomRow.setPreferredSize(new Dimension(2147483647, 13));
        // The "Center" BorderLayout constraint lets each label fill its row, so the centered
        // alignment spans the full width.
        topRow.add(countLabel, "Center");
        secondRow.add(rangeLabel, "Center");
        thirdRow.add(stepLabel, "Center");
        bottomRow.add(hintLabel, "Center");
        this.add(topRow);
        this.add(secondRow);
        this.add(thirdRow);
        this.add(bottomRow);
    }
 
    /**
     * Builds caseText, separator 11, intText, separator 12, then unitText; with caseText "3" and
     * intText "12", the numbers 3 and 12 appear in that order.
     */
    private void updateCountLabel() {
        countLabel.setText(new StringBuilder(caseText).append(
                StringResources.getText("console.WorkareaStatus.11"))
                .append(intText).append(
                StringResources.getText("console.WorkareaStatus.12")).append(
                unitText).toString());
    }

    /**
     * Start 10 and end 25 give size 15, shown as 15, separator 14, 10, separator 15, 25. A size of
     * zero shows only text 13 followed by the end.
     */
    private void updateRangeLabel() {
        if (rangeSize == 0)
            rangeLabel.setText(new StringBuilder(StringResources.getText(
                    "console.WorkareaStatus.13")).append(rangeEnd).toString());
        else
            rangeLabel.setText(new StringBuilder(String.valueOf(rangeSize)).append(
                    StringResources.getText("console.WorkareaStatus.14"))
                    .append(rangeStart).append(
                            StringResources.getText("console.WorkareaStatus.15"))
                    .append(rangeEnd).toString());
    }

    /**
     * Averages the distance the selected performer moves between frames where it is present. Gaps
     * are bridged because each found position is paired with the previous found one. Positions
     * (0,0), (3,4), (3,10) give distances 5 and 6, so the average is 5.5; that is shown scaled by
     * cellScaleX and again times 36, giving 198.0. Fewer than two found frames leave the step
     * label unchanged.
     */
    private void updateAverageStep() {
        Point2 previousPosition = null;
        float sumOfAverageDistances = 0.0f;
        int averageCounter = 0;

        // With no selection the method returns before touching the step label.
        if (!workarea.hasSelection()) {
            return;
        }

        short selection = workarea.getSelectedIndex();

        for (int frameCounter = this.rangeStart; frameCounter < this.rangeEnd; ++frameCounter) {
            // The selected index is the search key. A null result means the performer is absent in
            // that frame, and the frame is skipped without resetting the previous position.
            Performer performerAtFrame = (workarea.pageAt(frameCounter)).binarySearchByKey(selection);

            if (performerAtFrame == null) {
                continue;
            }

            Point2 lastPerformerPosition = previousPosition;
            Point2 performerPosition = performerAtFrame.position;

            previousPosition = performerPosition;

            // The first found frame only seeds previousPosition; later frames add one distance
            // each.
            if (lastPerformerPosition != null) {
                sumOfAverageDistances += performerPosition.distance(lastPerformerPosition);
                ++averageCounter;
            }
        }

        if (averageCounter > 0) {
            float averageDistance = sumOfAverageDistances / averageCounter;
            String reportString = new StringBuilder(
                    StringResources.getText("console.WorkareaStatus.16")).append(
                    this.oneDecimalFormat.format(averageDistance
                            * this.calibration.cellScaleX)).append(
                    StringResources.getText("console.WorkareaStatus.17")).append(
                    this.oneDecimalFormat.format(averageDistance * 36.0F)).append(
                    StringResources.getText("console.WorkareaStatus.18")).toString();

            this.stepLabel.setText(reportString);
        }
    }

    /**
     * Any weight index of zero or below, such as -1, shows as "0".
     */
    private void onCaseChanged(SelectionEvent patchIn) {
        if (patchIn.getWeightIndex() > 0) {
            this.caseText = Integer.toString(patchIn.getWeightIndex());
        } else
            this.caseText = "0";
        updateCountLabel();
    }

    /**
     * Works like onCaseChanged but writes intText, which onCountUpdate also overwrites, so the
     * last event wins.
     */
    private void onIntChanged(SelectionEvent patchIn) {
        if (patchIn.getIndex() > 0) {
            this.intText = Integer.toString(patchIn.getIndex());
        } else
            this.intText = "0";
        updateCountLabel();
    }

    /**
     * A positive size gives a scaled value and a raw value with the workarea unit; a zero or
     * negative size clears the hint row.
     */
    private void onHintChanged(SelectionEvent patchIn) {
        if (patchIn.getSize() > 0.0f) {
            this.hintText = new StringBuilder(StringResources.getText(
                    "console.WorkareaStatus.21")).append(
                    this.oneDecimalFormat.format(patchIn.getSize()
                            * this.calibration.cellScaleX)).append(
                    StringResources.getText("console.WorkareaStatus.22"))
                    .append(this.oneDecimalFormat.format(patchIn.getSize()
                            * 1.0F)).append(this.workarea.unitLabel()).append(
                            StringResources.getText("console.WorkareaStatus.23"))
                    .toString();
        } else
            this.hintText = "";
        this.hintLabel.setText(this.hintText);
    }

    /**
     * Replaces intText with the number of performers reported by performerCount(0) on the event's
     * scene.
     */
    private void onCountUpdate(SceneEvent eventIn) {
        this.intText = new StringBuilder().append(
                eventIn.getScene().performerCount(0)).toString();

        updateCountLabel();
    }

    /**
     * Writes the length part and the size part into one hint label. The size alone picks both
     * resource prefixes, 26/27 or 28/29, even for the length part.
     */
    private void updateSampleLabels(SelectionEvent selectedHandle)
    {
		float hv = selectedHandle.getScaleValue();
		float dv = selectedHandle.getSize();
		String ha;
		String da;

		if (dv>0)
		{
			ha = StringResources.getText("console.WorkareaStatus.26");
			da = StringResources.getText("console.WorkareaStatus.27");
		}
		else
		{
			ha = StringResources.getText("console.WorkareaStatus.28");
			da = StringResources.getText("console.WorkareaStatus.29");
		}


        // The length part uses two decimals and appears only for a positive scale value; it is
        // shown scaled by cellScaleX and times 36.
        if (hv > 0) {
            lengthText = new StringBuilder(ha).append(
                    twoDecimalFormat.format(hv * this.calibration.cellScaleX)).append(
                    StringResources.getText("console.WorkareaStatus.30"))
                    .append(twoDecimalFormat.format(hv * 36.0F)).append(
                            StringResources.getText("console.WorkareaStatus.31")).toString();
        } else {
            lengthText = "";
        }

		// The size part also replaces the hintText field, so a later onHintChanged-style rebuild
		// starts from this value.
		if (dv>0)
		{
			hintText = new StringBuilder(da).append(
					twoDecimalFormat.format(selectedHandle.getSize()
											* this.calibration.cellScaleX)).append(
											  StringResources.getText("console.WorkareaStatus.33"))
					   .append(oneDecimalFormat.format(selectedHandle.getSize())).append(
							   workarea.unitLabel()).append(
									   StringResources.getText("console.WorkareaStatus.34"))
					   .toString();
		}
		else
		{
			hintText = "";
		}
		// When both values are zero or below, the hint row becomes empty.
		hintLabel.setText(new StringBuilder(lengthText).append(hintText)
						  .toString());
	}

    /**
     * pointsValue is rangeSize / length × 5. With rangeSize 20 and length 8 it is 12.5, printed as
     * "12.5" plus text 38; with length 4 it is 25, which is over 16 and gives text 36. A zero
     * length is forced to 17 so it takes that same over-16 branch, and a zero rangeSize gives text
     * 37.
     */
    private String formatRatio(float lengthIn) {
        float pointsValue;
        if (lengthIn == 0.0F)
            pointsValue = 17.0F;
        else {
            pointsValue = rangeSize / lengthIn * 5.0F;
        }
        String value;
        if (pointsValue > 16.0F)
            value = StringResources.getText("console.WorkareaStatus.36");
        else if (pointsValue == 0.0F)
            value = StringResources.getText("console.WorkareaStatus.37");
        else {
            value = new StringBuilder(this.oneDecimalFormat.format(pointsValue))
                    .append(StringResources.getText("console.WorkareaStatus.38"))
                    .toString();
        }
        return value;
    }

    /**
     * Stride is 180 divided by the formatRatio figure: rangeSize 20 and length 8 give 180 / 12.5 =
     * 14.4. As a side effect it starts the blinker above workarea.maxStride and stops it
     * otherwise. updateStepText calls it only when rangeSize is nonzero.
     */
    private String formatStepLg(float lengthIn) {
        float strideValue = 180.0F / (rangeSize / lengthIn * 5.0F);

        if (strideValue > workarea.maxStride)
            blinker.startBlink();
        else {
            blinker.stopBlink();
        }
        return new StringBuilder(this.oneDecimalFormat.format(strideValue))
                .append(StringResources.getText("console.WorkareaStatus.39"))
                .toString();
    }

    /**
     * Same stride formula as formatStepLg but without touching the blinker, so only the large
     * value controls the flashing.
     */
    private String formatSm(float lengthIn)
    {
        float strideValue = 180.0F / (rangeSize / lengthIn * 5.0F);

        return new StringBuilder(this.oneDecimalFormat.format(strideValue))
                .append(StringResources.getText("console.WorkareaStatus.39"))
                .toString();
    }

    /**
     * Unscaled length with the workarea's unit label.
     */
    private String formatValue(float lengthIn) {
        return new StringBuilder(this.oneDecimalFormat.format(lengthIn)).append(
                this.workarea.unitLabel()).toString();
    }

    /**
     * Length times cellScaleX, followed by text 40.
     */
    private String formatScaled(float lengthIn) {
        return new StringBuilder(this.oneDecimalFormat.format(lengthIn * this.calibration.cellScaleX)).append(
                StringResources.getText("console.WorkareaStatus.40")).toString();
    }

    /**
     * A control handle supplies its value as the length and a segment chain supplies its total
     * length. The large part needs a nonzero rangeSize, and the small part is added whenever the
     * anchor exists, even when the large part is empty. With no target, the blinker stops and the
     * row is cleared.
     */
    private void updateStepText(SelectionEvent selectedHandle) {
		Handle actionHandle = selectedHandle.getTarget();
		Handle anchorHandle = selectedHandle.getAnchor();

        String reportText = "";
        if (actionHandle == null) {
            blinker.stopBlink();
        } else if (actionHandle.hasFlag(ControlHandle.TYPE_CONTROL)) {
			ControlHandle control = (ControlHandle) actionHandle;
			if (rangeSize == 0) {
				blinker.stopBlink();
			} else {
				float f = control.getValue();

				reportText = new StringBuilder("Step Size Lg: ").append(formatStepLg(f))
							 .append(StringResources.getText("console.WorkareaStatus.43"))
							 .append(formatRatio(f)).append(
							 StringResources.getText("console.WorkareaStatus.44"))
							 .toString();
			}
			ControlHandle anchorControl = (ControlHandle) anchorHandle;
			if (anchorControl != null) {
				float f = anchorControl.getValue();

				reportText += new StringBuilder(" Sm: ").append(formatSm(f))
							  .append(StringResources.getText("console.WorkareaStatus.43"))
							  .append(formatRatio(f)).append(
							  StringResources.getText("console.WorkareaStatus.44"))
							  .toString();
			}
		} else if (actionHandle.hasFlag(SegmentChain.TYPE_CHAIN)) {
			SegmentChain chain = (SegmentChain) actionHandle;
			if (rangeSize == 0) {
				blinker.stopBlink();
			} else {
				float f = chain.totalLength();

				reportText = new StringBuilder("Step Size Lg: ").append(formatStepLg(f))
							 .append(StringResources.getText("console.WorkareaStatus.46"))
							 .append(formatRatio(f)).append(
							 StringResources.getText("console.WorkareaStatus.47"))
							 .toString();
			}
			SegmentChain anchorChain = (SegmentChain) anchorHandle;

			if (anchorChain != null) {
				float f = anchorChain.totalLength();

				reportText += new StringBuilder(" Sm: ").append(formatSm(f))
							  .append(StringResources.getText("console.WorkareaStatus.43"))
							  .append(formatRatio(f)).append(
							  StringResources.getText("console.WorkareaStatus.44"))
							  .toString();
			}
		}

        // The label is set before the fallback so that, when no report was built, the average step
        // replaces the empty text.
        this.stepLabel.setText(reportText);

        if (reportText.length() == 0)
            updateAverageStep();
    }

    /**
     * The handle point is converted from view to model coordinates so it can be compared with the
     * mouse cell. The distance between them is then shown as a raw value, a ratio against
     * rangeSize and a scaled value.
     */
    private void updateProgressText(StageEvent sampleIn) {
        Point2 handlePoint = sampleIn.getView().toModel(sampleIn.getHandlePoint());
        Point2 cellPoint = sampleIn.getMouseCell();
        float distanceValue = handlePoint.distance(cellPoint);
        String ratioReport = formatRatio(distanceValue);
        String pointsReport = formatValue(distanceValue);
        String scaledReport = formatScaled(distanceValue);
        String reportText = new StringBuilder(
                StringResources.getText("console.WorkareaStatus.48")).append(
                pointsReport).append(
                StringResources.getText("console.WorkareaStatus.49")).append(
                ratioReport)
                .append(
                        StringResources.getText("console.WorkareaStatus.0"))
                .append(scaledReport).toString();

        stepLabel.setText(reportText);
    }

    /**
     * The scale value selects the target row: 0.0 means the count row, 2.0 means the step row, and
     * any other value, for example 1.0, means the hint row.
     */
    private void onStatusChanged(SelectionEvent patchIn) {
        float flagValue = patchIn.getScaleValue();

        if (flagValue == 0.0f)
            countLabel.setText(patchIn.getLabel());
        else if (flagValue == 2.0f)
            stepLabel.setText(patchIn.getLabel());
        else {
            hintLabel.setText(patchIn.getLabel());
        }

        // Whichever row was written, an empty step row is refilled with the average step.
        if (stepLabel.getText().length() == 0)
            updateAverageStep();
    }

    /**
     * Column is the end and row is the start. Row 10 and column 25 give size 15. The average is
     * recomputed before the range label so both reflect the new bounds.
     */
    private void onRangeChanged(ViewChangeEvent rangeIn) {
        this.rangeSize = Math.abs(rangeIn.getColumn() - rangeIn.getRow());
        this.rangeEnd = rangeIn.getColumn();
        this.rangeStart = rangeIn.getRow();

        updateAverageStep();
        updateRangeLabel();
    }

    /**
     * Math.round rounds halves up; at scale 1.5, 11 becomes 17, 13 becomes 20 and 56 becomes 84.
     */
    private int scaleSize(int sizeIn) {
        return Math.round(sizeIn * this.scaleFactor);
    }

    /**
     * Every size is recomputed from the base constants, not from the current sizes, so repeated
     * calls do not compound.
     */
    void setFontScale(float scaleIn) {
        this.scaleFactor = scaleIn;

        int fontPoints = scaleSize(11);
        this.countLabel.setFont(new Font("Dialog", Font.PLAIN, fontPoints));
        this.rangeLabel.setFont(new Font("Dialog", Font.PLAIN, fontPoints));
        this.stepLabel.setFont(new Font("Dialog", Font.PLAIN, fontPoints));
        this.hintLabel.setFont(new Font("Dialog", Font.PLAIN, fontPoints));

        int rowHeight = scaleSize(13);
        this.topRow.setPreferredSize(new Dimension(Integer.MAX_VALUE, rowHeight));
        this.secondRow.setPreferredSize(new Dimension(Integer.MAX_VALUE, rowHeight));
        this.thirdRow.setPreferredSize(new Dimension(Integer.MAX_VALUE, rowHeight));
        this.bottomRow.setPreferredSize(new Dimension(Integer.MAX_VALUE, rowHeight));
        this.setPreferredSize(new Dimension(Integer.MAX_VALUE, scaleSize(56)));
    }

    // Flashes the step row yellow while the large stride exceeds the workarea's limit.
    private final class BackgroundBlinker {
        /**
         * Every 250 ms the third row swaps between white and yellow. Any background other than the
         * blinkColor instance is switched back to white.
         */
        private Timer timer = new Timer(250, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                if (WorkareaStatusPanel.this.thirdRow.getBackground() == WorkareaStatusPanel.this.blinkColor)
                    WorkareaStatusPanel.this.thirdRow.setBackground(Color.yellow);
                else {
                    WorkareaStatusPanel.this.thirdRow.setBackground(WorkareaStatusPanel.this.blinkColor);
                }
            }
        });

        public BackgroundBlinker() {
            this.timer.setRepeats(true);
        }

        /**
         * Calling this while the timer is already running does nothing, so repeated calls from
         * formatStepLg do not restart the phase.
         */
        public void startBlink() {
            if (!this.timer.isRunning())
                this.timer.start();
        }

        /**
         * Returns early when idle so it does not repaint the row; after stopping it restores white
         * so the row is never left yellow.
         */
        public void stopBlink() {
            if (!this.timer.isRunning()) {
                return;
            }

            this.timer.stop();

            WorkareaStatusPanel.this.thirdRow.setBackground(blinkColor);
        }
    }
}
