// Stand-in for zipcore.ArchiveEventSink (the zip engine behind app.zip.bean): the callbacks a bean gives its core.
package zipcore;

/** Error, overwrite, progress and begin/end-of-file callbacks of a bean. */
public interface ArchiveEventSink extends app.zip.core.ZipApi {
}
