// Stand-in for zipcore.ZipCompressorCore (the zip engine behind app.zip.bean.ZipCompressor): writes a zip of files to an output path.
package zipcore;

import java.io.File;

/** openOutput starts a zip at the output path, compressFiles adds fileName (a file or folder), finish writes it. */
public class ZipCompressorCore extends ZipComponent {
    public long bytesWritten;
    public String archiveComment = "";
    private String outputPath = "";

    public ZipCompressorCore(Object bean, ZipStreamEvents events) {
        super(events);
    }

    public void setComment(String comment) {
        archiveComment = comment;
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    public void openOutput() {
        zip.setArchiveFile(convertPath(outputPath));
        bytesWritten = 0;
    }

    public void compressFiles() {
        zip.add(convertPath(fileName), null, false);
    }

    public void finish() {
        zip.setFileLabel(archiveComment);
        zip.compress();
        bytesWritten = new File(zip.archiveFile).length();
    }
}
