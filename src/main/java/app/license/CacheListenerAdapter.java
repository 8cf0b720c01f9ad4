package app.license;

/**
* Adapter class with empty handlers -- this is not an interface, so you can
* selectively implement only the methods of interest.
*/
public class CacheListenerAdapter {
    /**
     * Every handler is empty; subclasses override only the ones they need.
     */
    public void onFinish(AttachmentSelection resource) {}
    public void onUpdate(AttachmentSelection resource) {}
    public void onError(AttachmentSelection resource) {}
}
