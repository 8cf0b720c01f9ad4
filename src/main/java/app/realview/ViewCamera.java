/*
 * Makes a jME chase camera that follows one Performer's spatial and draws it in its own main
 * viewport, which covers a fraction of the panel and has green border lines and a text label on
 * the app's overlay node. setViewport sets the camera up: ShadowView.attach creates the viewport,
 * then the camera is sized and the label and borders are built. setView and attachView move this
 * control onto the viewed performer's spatial, and refresh redraws the label and borders. hideView
 * removes all of these again. isActive is true only while ShadowView holds a viewport, so most
 * queries answer false until setViewport has run. The boolean b or animates arguments are passed
 * on to the app's attach, detach and move helpers.
 */
package app.realview;

import app.format.StringResources;

import com.jme3.bounding.BoundingVolume;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.input.ChaseCamera;
import com.jme3.input.MouseInput;
import com.jme3.input.controls.MouseButtonTrigger;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.renderer.ViewPort;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Spatial;
import com.jme3.scene.shape.Line;
import com.jme3.shadow.PssmShadowRenderer;

import javax.swing.JPanel;

/**
 * Chase camera with its own viewport, border overlay and label.
 */

public class ViewCamera extends ChaseCamera {
    private RealViewApp app;

    /** Current performer being viewed. */

    Performer currentView = null;

    /** Last known camera location. */

    private Vector3f lastLocation = new Vector3f();

    /**
     * Owns this camera's viewport and optional shadow renderer; whether it holds a viewport is
     * what isActive reports.
     */
    private ShadowView shadowView = new ShadowView();
    private BitmapFont font = null;
    private BitmapText label = null;
    /** Viewport bounds as fractions of the panel size. */
    private float left, top, bottom, right, labelX;

    private Geometry topBorder;
    private Geometry bottomBorder;
    private Geometry leftBorder, rightBorder = null;

    /** Toggles detailed label text. */
    boolean showDetails = false;

    /** Saved preferences for this ViewCamera. */
    private CameraState savedState = null;

    /** Identifier for keeping state. */
    private String name;

    /** Toggles the camera name in the label. */
    private boolean showLabel = true;

    public ViewCamera(RealViewApp app, Camera buildCamera, Spatial target, String name) {
        super(buildCamera, target, app.getInputManager());

        this.app = app;
        this.name = name;

        // Removes the chase-camera mappings listed in deleteInputMappings, so the camera ignores
        // input until registerInput adds them back.
        setup();
    }

    private void setup() {
        deleteInputMappings();
        setEnabled(true);
        setDragToRotate(true);
    }

    /**
     * Picks one of three texts: the plain camera text when details are off, a no-performer variant
     * when details are on but nothing is viewed, and otherwise text built from the performer's
     * display name, tag and name; showLabel decides whether the camera name leads.
     */
    private void updateLabel(boolean b) {
        if (showDetails==false) {
            if (showLabel) {
                label.setText(
                        cam.getName()+StringResources.getString("realView.RVCamera.0"));
            } else {
                label.setText("");
            }
        } else if (currentView==null) {
            if (showLabel) {
                label.setText
                        (cam.getName()+StringResources.getString
                                ("realView.RVCamera.1"));
            } else {
                label.setText(StringResources.getString("realView.RVCamera.1"));
            }
        } else {
            StringBuffer stringBuffer;
            if (showLabel) {
                stringBuffer =
                        new StringBuffer(cam.getName()+StringResources.getString
                                ("realView.RVCamera.2"));
            } else {
                stringBuffer =
                        new StringBuffer(StringResources.getString
                                ("realView.RVCamera.2"));
            }
            // The display name and the name are added only when non-empty, but the tag is always
            // added.
            String name = currentView.getDisplayName();
            if (name.length()>0) {
                stringBuffer.append(name+StringResources.getString
                        ("realView.RVCamera.3"));
            }
            stringBuffer.append
                    (StringResources.getString("realView.RVCamera.4")+
                            currentView.getTag());
            name = currentView.getName();
            if (name.length()>0) {
                stringBuffer.append
                        (StringResources.getString("realView.RVCamera.5")+name);
            }
            stringBuffer.append(StringResources.getString("realView.RVCamera.6"));
            label.setText(stringBuffer.toString());
        }
        // Places the label 4 pixels right of the left viewport edge at the bottom edge; with
        // labelX 0.5 and a panel 800 wide, x is 404.
        float x = labelX*app.getPanel().getWidth()+4;
        float y = bottom*app.getPanel().getHeight();
        app.moveSpatial(label,
                x, y,
                0,
                b);
    }

    /**
     * Rebuilds all four lines on every call and detaches the old geometries first, so repeated
     * refreshes do not stack duplicate borders on the overlay.
     */
    private void updateBorders(boolean b) {
        float x, y;
        Line line;

        x = app.getPanel().getWidth();
        y = app.getPanel().getHeight();

        // Line width in pixels, used for all four lines.
        float r = 3f;

        app.detachFromNode(app.overlayNode, leftBorder, b);
        app.detachFromNode(app.overlayNode, rightBorder, b);
        app.detachFromNode(app.overlayNode, bottomBorder, b);
        app.detachFromNode(app.overlayNode, topBorder, b);

        // One unshaded green material is shared by the four lines.
        Material m = new Material(app.getAssetManager(),
                "Common/MatDefs/Misc/Unshaded.j3md");
        m.setColor("Color", ColorRGBA.Green);

        // Ends are converted from fractions to pixels; with right 0.5 on a panel 800 wide, the
        // line sits at x 400.
        line = new Line(new Vector3f(right*x, top*y, 0),
                new Vector3f(right*x, bottom*y, 0));
        line.setLineWidth(r);
        rightBorder = new Geometry(cam.getName()+"Right Border", line);
        rightBorder.setMaterial(m);
        rightBorder.setCullHint(Spatial.CullHint.Never);
        rightBorder.setShadowMode(RenderQueue.ShadowMode.Receive);
        rightBorder.setQueueBucket(RenderQueue.Bucket.Gui);

        app.attachToNode(app.overlayNode, rightBorder, b);

        line = new Line(new Vector3f(left*x, top*y, 0),
                new Vector3f(left*x, bottom*y, 0));
        line.setLineWidth(r);
        leftBorder = new Geometry(
                cam.getName()+"Left Border", line);
        leftBorder.setMaterial(m);
        leftBorder.setCullHint(Spatial.CullHint.Never);
        leftBorder.setShadowMode(RenderQueue.ShadowMode.Receive);
        leftBorder.setQueueBucket(RenderQueue.Bucket.Gui);
        app.attachToNode(app.overlayNode, leftBorder, b);

        // The geometry named top border runs between the right and left edges at the bottom
        // fraction's y.
        line = new Line(
                new Vector3f(right*x,
                        bottom*y, 0), new Vector3f(left*x, bottom*y, 0));
        line.setLineWidth(r);
        topBorder = new Geometry(cam.getName()+"Top Border", line);
        topBorder.setMaterial(m);
        topBorder.setCullHint(Spatial.CullHint.Never);
        topBorder.setShadowMode(RenderQueue.ShadowMode.Receive);
        topBorder.setQueueBucket(RenderQueue.Bucket.Gui);

        app.attachToNode(app.overlayNode, topBorder, b);

        // The geometry named bottom border runs at the top fraction's y.
        line = new Line(
                new Vector3f(right*x, top*y, 0), new Vector3f(left*x, top*y, 0));
        line.setLineWidth(r);
        bottomBorder = new Geometry(cam.getName()+"Bottom Border", line);
        bottomBorder.setMaterial(m);
        bottomBorder.setCullHint(Spatial.CullHint.Never);
        bottomBorder.setShadowMode(RenderQueue.ShadowMode.Receive);
        bottomBorder.setQueueBucket(RenderQueue.Bucket.Gui);

        app.attachToNode(app.overlayNode, bottomBorder, b);
    }

    /**
     * Loads the font and makes a new BitmapText on each call after detaching the previous label;
     * setShowLabel relies on this to rebuild the label.
     */
    private void createLabel(boolean b) {
        app.detachFromNode(app.overlayNode, label, b);
        font = app.getAssetManager().loadFont("Interface/Fonts/Default.fnt");
        label = new BitmapText(font, false);
        label.setSize(15);
        label.setColor(ColorRGBA.White);
        app.attachToNode(app.overlayNode, label, b);
        updateLabel(b);
    }

    /**
     * These are the default ChaseCamera mapping names; registerWithInput registers them again.
     */
    void deleteInputMappings() {
        inputManager.deleteMapping("ChaseCamDown");
        inputManager.deleteMapping("ChaseCamUp");
        inputManager.deleteMapping("ChaseCamZoomIn");
        inputManager.deleteMapping("ChaseCamZoomOut");
        inputManager.deleteMapping("ChaseCamMoveLeft");
        inputManager.deleteMapping("ChaseCamMoveRight");
        inputManager.deleteMapping("ChaseCamToggleRotate");
    }

    /**
     * Registers input and sets the camera to rotate while dragging with the left mouse button.
     */

    void registerInput() {
        // Registers the chase mappings again, then makes the left mouse button the rotation
        // trigger, so the camera rotates only while that button drags, with the vertical axis
        // inverted.
        this.registerWithInput(inputManager);
        setDragToRotate(true);
        this.setInvertVerticalAxis(true);
        setToggleRotationTrigger(new MouseButtonTrigger(
                MouseInput.BUTTON_LEFT));
    }

    /** Returns true if an active performer reference is present. */

    boolean hasCurrentView() {
        // An inactive camera reports no view even if currentView is set.
        if (!isActive()) {
            return false;
        }
        if (currentView!=null) {
            return true;
        }
        return false;
    }

    /** Returns true if an active performer reference matches given value. */

    boolean matchesView(int id) {
        if (!isActive()) {
            return false;
        }
        if (currentView==null) {
            return false;
        }
        // Id -1 never matches; setView also refuses performers with that id.
        if (id==-1) {
            return false;
        }
        if (id==currentView.getId()) {
            return true;
        }
        return false;
    }

    /** Sets current performer. */

    void setView(Performer viewer, boolean b) {
        // Selecting the same performer returns at once, with no reattach or refresh.
        if (viewer==currentView) {
            return;
        }
        if (viewer!=null) {
            // A performer with id -1 is ignored. Null is accepted and clears currentView;
            // attachView then removes this control from the old target, but target still holds
            // that spatial.
            if (viewer.getId()==-1) {
                return;
            }
        }
        currentView = viewer;
        attachView(currentView);
        refresh(b);
    }

    /** Sets current performer. */

    void attachView(Performer viewer) {
        if (viewer!=null) {
            if (viewer!=currentView) {
                currentView = viewer;
            }
        }
        // Nothing to do when this control already drives the performer's spatial.
        if (currentView!=null) {
            if (currentView.getSpatial()==target) {
                return;
            }
        }
        // Removes the control from the old spatial before adding it to the new one, so only one
        // spatial drives this camera.
        if (target!=null) {
            target.removeControl(this);
        }

        if (currentView!=null) {
            target = currentView.getSpatial();
            // A performer without a spatial leaves target null.
            if (target!=null) {
                target.addControl(this);
            }
        }
    }

    /** Provides an entry point for performers to inform views of updates. */

    void refreshView(Performer performer) {
        // Only the performer being viewed is reattached, which makes the camera follow its spatial
        // if that spatial has been replaced.
        if (matchesView(performer.getId())) {
            attachView(performer);
        }
    }

    /**
     * Returns true if has a non-null viewport.
     */

    public boolean isActive() {
        return shadowView.isAttached();
    }

    /** Removes label, borders and viewport of this camera. */

    void hideView(boolean b) {
        if (!isActive()) {
            return;
        }

        // Overlay items go first; then ShadowView drops the shadow renderer and scene, and the
        // main view is removed under the same camera name it was created with.
        app.detachFromNode(app.overlayNode, label, b);
        app.detachFromNode(app.overlayNode, leftBorder, b);
        app.detachFromNode(app.overlayNode, rightBorder, b);
        app.detachFromNode(app.overlayNode, bottomBorder, b);
        app.detachFromNode(app.overlayNode, topBorder, b);

        shadowView.detach();
        app.getRenderManager().removeMainView(getCameraName());
    }

    /** Creates and renders a Chase camera view of current data. */

    void setViewport(float left, float right, float top, float bottom, boolean shadows,
                     boolean animates) {
        // An active camera keeps its old bounds; call hideView first to change them.
        if (isActive()) {
            return;
        }

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        // The label's x fraction follows the left edge.
        labelX = this.left;

        // Detaches the scene from the app's default viewport, so it is drawn through the
        // per-camera viewports.
        app.getViewPort().detachScene(app.sceneNode);

        // The shadows flag decides whether ShadowView adds a shadow renderer at once.
        shadowView.attach(shadows);
        cam.setViewPort(left, right, top, bottom);
        // Resizes to the panel's pixel size so the viewport fractions set above apply to the
        // current panel.
        cam.resize(app.getPanel().getWidth(), app.getPanel().getHeight(), false);
        createLabel(animates);
        updateBorders(animates);
    }

    /** False if point falls outside. */

    boolean containsPoint(Vector2f p) {
        JPanel panel = app.getPanel();
        // Converts the viewport fractions to pixels, with y growing upward from the bottom; with
        // bottom 0, top 0.5 and height 600, points with y from 0 to 300 count, edges included.
        float t = (cam.getViewPortTop()*panel.getHeight());
        float b = (cam.getViewPortBottom()*panel.getHeight());
        float l = (cam.getViewPortLeft()*panel.getWidth());
        float r = (cam.getViewPortRight()*panel.getWidth());
        if (p.x<l||p.x>r||
                p.y>t||p.y<b) {
            return false;
        }
        return true;
    }

    /** Returns true if the volume is at least partly inside the frustum. */
    boolean isVisible(BoundingVolume v) {
        if (!isActive()) {
            return false;
        }

        // Partial intersection counts as visible, while isFullyVisible needs the whole volume
        // inside.
        if (cam.contains(v)==Camera.FrustumIntersect.Outside) {
            return false;
        }
        return true;
    }

    boolean isFullyVisible(BoundingVolume v) {
        if (!isActive()) {
            return false;
        }

        if (cam.contains(v)==Camera.FrustumIntersect.Inside) {
            return true;
        }
        return false;
    }

    void refresh(boolean b) {
        if (!isActive()) {
            return;
        }
        updateLabel(b);
        updateBorders(b);
    }

    /** Returns true if the camera moved since the last call. */

    boolean hasMoved() {
        // Compares with a stored copy and takes a new clone on change, so the stored value does
        // not follow the camera's own location vector; the first call is true unless the camera
        // starts at the origin.
        Vector3f t = cam.getLocation();
        if (lastLocation.equals(t)) {
            return false;
        }
        lastLocation = t.clone();
        return true;
    }

    /** Returns camera location. */

    Vector3f getLocation() {
        return cam.getLocation();
    }

    /** Returns true if the camera name matches, ignoring case. */

    boolean isNamed(String name) {
        if (
                cam.getName().equalsIgnoreCase(name)==true) {
            return true;
        }
        return false;
    }

    /** Returns camera name for use in GUI component. */

    String getCameraName() {
        return cam.getName();
    }

    /** Returns the identifier given at construction. */

    String getName() {
        return name;
    }

    /** Returns 3D space target position in world coordinates. */

    Vector3f getTargetPosition() {
        // Returns a copy of the target's local translation, so callers cannot move the target
        // through it.
        return target.getLocalTranslation().clone();
    }

    void moveTarget(float x, float y, float z, boolean b) {
        this.app.moveSpatial(target, x, y, z, b);
    }

    void moveTargetTo(Vector3f p, boolean b) {
        app.setSpatialPosition(target, p, b);
    }

    /** Returns camera to local origin. */

    void resetTarget(boolean b) {
        app.moveSpatial(target, 0, 0, 0, b);
    }

    public CameraState saveState() {
        // Packs the state into one vector: x holds the horizontal rotation, y the vertical
        // rotation and z the distance to the target.
        Vector3f angles = new Vector3f();
        angles.x = getHorizontalRotation();
        angles.y = getVerticalRotation();
        angles.z = getDistanceToTarget();
        return new CameraState(angles, getTargetPosition());
    }

    void updateShadow(boolean animates) {
        shadowView.setEnabled(animates);
    }

    /** Stores the current camera state. */

    void storeState() {
        setSavedState(saveState());
    }

    public void setSavedState(CameraState state) {
        // A null state is ignored, and the previously saved state is kept.
        if (state==null) {
            return;
        }
        savedState = state;
    }

    public CameraState getSavedState() {
        return savedState;
    }

    public void setShowLabel(boolean showLabel) {
        // No change means no rebuild; otherwise the label is rebuilt with b set to true.
        if (this.showLabel==showLabel) {
            return;
        }
        this.showLabel = showLabel;
        createLabel(true);
    }

    /** Returns name for display in combo box. */

    public String toString() {
        return getCameraName();
    }

    /**
     * Tracks the viewport and a shadow renderer that exists only while shadows are enabled and the
     * viewport is attached.
     */
    private class ShadowView {
        private ViewPort viewPort = null;
        private PssmShadowRenderer shadowRenderer = null;
        private boolean enabled = false;

        public ShadowView() {

        }

        private PssmShadowRenderer createRenderer() {
            // Shadow map size 1024; the second constant is passed as the PSSM split count.
            final int SHADOWMAP_SIZE = 1024;
            final int SOLID_SHADOWS = 4;
            PssmShadowRenderer result = new PssmShadowRenderer(app.getAssetManager(),
                    SHADOWMAP_SIZE, SOLID_SHADOWS);
            result.setDirection(new Vector3f(0, -1, -1).normalizeLocal()); // light direction
            // Lambda 0.6 weights the split spacing between logarithmic and uniform; an intensity
            // of 0.4 keeps shadows partly lit.
            result.setLambda(0.6f);
            result.setShadowIntensity(0.4f);
            result.setFilterMode(PssmShadowRenderer.FilterMode.PCF4);

            return result;
        }

        private void applyEnabled(boolean newEnabled) {
            // Records the flag before the attached check, so attach and detach can change it even
            // at times when no processor is touched.
            enabled = newEnabled;

            if (!isAttached()) {
                return;
            }

            if (enabled) {
                // The renderer is created and added only once while enabled; disabling removes it
                // and drops the reference, so the next enable builds a fresh one.
                if (shadowRenderer==null) {
                    shadowRenderer = createRenderer();
                    viewPort.addProcessor(shadowRenderer);
                }
            } else {
                if (shadowRenderer!=null) {
                    viewPort.removeProcessor(shadowRenderer);
                }
                shadowRenderer = null;
            }
        }

        void attach(boolean animates) {
            if (isAttached()) {
                return;
            }

            // The view is registered under the camera name, which hideView uses to remove it.
            viewPort = app.getRenderManager().createMainView(getCameraName(), cam);
            // Clears color, depth and stencil, so the area does not show the previous frame or
            // other views.
            viewPort.setClearFlags(true, true, true);
            viewPort.attachScene(app.sceneNode);

            applyEnabled(animates);
        }

        void detach() {
            if (!isAttached()) {
                return;
            }

            // Removes the renderer while viewPort is still set, since applyEnabled does nothing
            // once it is null.
            applyEnabled(false);
            viewPort.detachScene(app.sceneNode);
            viewPort.clearScenes();
            viewPort = null;
        }

        void setEnabled(boolean animates) {
            if (!isAttached()) {
                return;
            }

            // Acts only on a real change, so repeated calls do not rebuild the renderer.
            if (enabled!=animates) {
                applyEnabled(animates);
            }
        }

        boolean isAttached() {
            if (viewPort!=null) {
                return true;
            }
            return false;
        }
    }
}
