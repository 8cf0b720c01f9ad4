// Stand-in for zipcore.ZipStreamEvents (the zip engine behind app.zip.bean): the callbacks a bean gives its core.
package zipcore;

/** Error, overwrite, progress and begin/end-of-file callbacks of a bean. */
public interface ZipStreamEvents extends app.zip.core.ZipApi {
}
