/*
 * Tests the file rules that hiding and revealing are built on. Filters decide by file name,
 * including the hide tag suffix. moveFile and renameFile act on one file given by folder and name.
 * countFiles and listGalleries scan a folder through a filter. hideVideos and unhideFiles add or
 * strip the tag across a whole folder.
 */
package br.com.belvatra.whatsappmediasafe;

import org.junit.Test;

import java.io.File;

import br.com.belvatra.whatsappmediasafe.filter.AudioFileFilter;
import br.com.belvatra.whatsappmediasafe.filter.HiddenFileFilter;
import br.com.belvatra.whatsappmediasafe.filter.ImageFileFilter;
import br.com.belvatra.whatsappmediasafe.filter.VideoFileFilter;
import br.com.belvatra.whatsappmediasafe.util.FileUtils;

import static br.com.belvatra.whatsappmediasafe.config.StoragePaths.hiddenVideoDir;
import static br.com.belvatra.whatsappmediasafe.config.StoragePaths.whatsAppImagesDir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The file rules that hiding and revealing rest on: media filters, moves, renames, counts and tagging. */
public class FileRulesTest extends AppTestBase {

    @Test
    public void filtersTellMediaTypesAndTheHideTagApart() {
        assertTrue(new ImageFileFilter().accept(null, "a.jpeg"));
        // A name with the tag suffix still counts as an image, because the media type comes from
        // the part before the tag.
        assertTrue(new ImageFileFilter().accept(null, "a.png.tupihide"));
        assertFalse(new ImageFileFilter().accept(null, "a.mp4"));
        assertTrue(new VideoFileFilter().accept(null, "v.3gp"));
        // "3gp" is accepted both as video and as audio.
        assertTrue(new AudioFileFilter().accept(null, "v.3gp"));
        assertFalse(new VideoFileFilter().accept(null, "s.ogg"));
        assertFalse(new AudioFileFilter().accept(null, "a.gif"));
        assertTrue(new HiddenFileFilter().accept(null, "s.ogg.tupihide"));
        assertFalse(new HiddenFileFilter().accept(null, "s.ogg"));
    }

    @Test
    public void moveMakesTheFolderKeepsTheBytesAndDropsTheSource() throws Exception {
        File source = file(whatsAppImagesDir, "a.jpg");
        // The "new/" folder does not exist yet, so the move has to create it.
        String target = hiddenVideoDir + "new/";
        FileUtils.moveFile(whatsAppImagesDir, "a.jpg", target);
        assertFalse(source.exists());
        // file() wrote the name as the content, so the moved file must still read "a.jpg".
        assertEquals("a.jpg", new String(java.nio.file.Files.readAllBytes(new File(target, "a.jpg").toPath())));

        // a missing source moves nothing and throws nothing
        FileUtils.moveFile(whatsAppImagesDir, "none.jpg", target);
        assertEquals("[a.jpg]", names(target).toString());
    }

    @Test
    public void renameGivesTheNameOrThePathAndCountsAndListingsSkipMissingFolders() throws Exception {
        file(whatsAppImagesDir, "a.jpg");
        // Mode 1 returns only the new name; mode 2 returns folder plus name, such as
        // whatsAppImagesDir + "b.jpg".
        assertEquals("a.jpg.tupihide", FileUtils.renameFile(whatsAppImagesDir, "a.jpg", "a.jpg.tupihide", 1));
        assertEquals(whatsAppImagesDir + "b.jpg", FileUtils.renameFile(whatsAppImagesDir, "a.jpg.tupihide", "b.jpg", 2));
        assertEquals("[b.jpg]", names(whatsAppImagesDir).toString());
        assertEquals(1, FileUtils.countFiles(whatsAppImagesDir, new ImageFileFilter()));
        // A missing folder counts 0 and lists as empty, instead of failing.
        assertEquals(0, FileUtils.countFiles(hiddenVideoDir + "missing/", new ImageFileFilter()));
        assertTrue(FileUtils.listGalleries(hiddenVideoDir + "missing/", new ImageFileFilter(), true).isEmpty());
    }

    @Test
    public void tagIsAddedOnceAndRemovedByUnhide() throws Exception {
        file(hiddenVideoDir, "v.mp4");
        file(hiddenVideoDir, "w.3gp.tupihide");
        file(hiddenVideoDir, "notes.txt");
        // Only v.mp4 gets the tag; the already tagged w.3gp and the text file stay as they are,
        // and the result is polled for rather than checked at once.
        FileUtils.hideVideos();
        waitForFiles(hiddenVideoDir, "notes.txt", "v.mp4.tupihide", "w.3gp.tupihide");
        // Unhiding strips the tag from every tagged file and leaves notes.txt untouched.
        FileUtils.unhideFiles(hiddenVideoDir);
        waitForFiles(hiddenVideoDir, "notes.txt", "v.mp4", "w.3gp");
    }
}
