/*
 * Tests the trial converter window end to end by building it on the Swing event thread, picking
 * files in its choosers, pressing its buttons and reading back the storage file each run writes as
 * a ZIP archive. Clicks that open a modal dialog go through invokeLater, because invokeAndWait
 * would block until that dialog closed. awaitDialog then polls for the dialog, and the test drives
 * it on the event thread. Each conversion's storage is listed and deleted by storage(), so the
 * next run in the same test again finds exactly one.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test builds the window as main does and presses its buttons the way a user's click reaches
 * them. The buttons, in the order of the layout, are the input Browse, the destination Browse,
 * Convert, Support and Buy Now.
 */
public class EmlPstMainFileTrialTest {

	/**
	 * Indexes into all(JButton.class), which collects buttons depth-first in container order, so
	 * these follow the layout order.
	 */
	static final int BROWSE = 0, DESTINATION = 1, CONVERT = 2, SUPPORT = 3, BUY_NOW = 4;

	/**
	 * JUnit creates a fresh folder per test; mail files, destinations and storages all live in it.
	 */
	@TempDir
	File tmp;
	EmlPstMainFileTrial window;

	/**
	 * Disposes every open window, including dialogs left showing by a failed test, so later tests
	 * find only their own.
	 */
	@AfterEach
	void closeWindow() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	@Test
	void startBuildsTheWholeWindowWithoutALicenceFile() throws Exception {
		// The licence file must be absent from the working directory, or the window would not be
		// the trial shown by the title below.
		assertFalse(new File("EncryptedLicense.txt").exists());
		open();
		assertEquals("Vendorsoft EML to PST Converter for MAC - Trial Version", window.frameSecond.getTitle());
		assertTrue(window.frameSecond.isShowing());
		assertEquals(5, all(JButton.class).size());
		assertEquals(List.of("Directory Mode", "File Mode"), all(JRadioButton.class).stream().map(JRadioButton::getText).toList());
		assertEquals(1, all(JList.class).size());
		assertEquals(1, all(JTextField.class).size());
		assertEquals(1, all(JProgressBar.class).size());
	}

	@Test
	void licenceIsXorDecodedWithTheFirstThreeKeyBytesAndAMissingFileReadsEmpty() throws Exception {
		open();
		// The assertions require XOR with the first three bytes: 0x20 ^ 0x08 ^ 0x02 = 0x2A, and
		// 0x41 ^ 0x2A = 0x6B; applying it twice restores the input, and the fourth byte plays no
		// part.
		byte[] key = { 0x20, 0x08, 0x02, 0x7F };
		assertArrayEquals(new byte[] { 0x6B }, window.encryptDecryptLicense(new byte[] { 0x41 }, key));
		assertArrayEquals(new byte[] { 0x41 }, window.encryptDecryptLicense(new byte[] { 0x6B }, key));
		assertEquals(0, window.readAllBytesFromFile(new File(tmp, "EncryptedLicense.txt").getPath()).length);
	}

	@Test
	void directoryModeQueuesEveryMailFileUnderTheFolder() throws Exception {
		File mail = new File(tmp, "Mail");
		// Files in nested folders count, the extension match ignores case (b.EMLX), and notes.txt
		// is skipped, giving 3.
		List<String> expected = List.of(mailFile(mail, "Inbox/a.eml"), mailFile(mail, "Inbox/Old/b.EMLX"), mailFile(mail, "Sent/c.eml"));
		mailFile(mail, "Sent/notes.txt");
		open();
		chooseInput(mail);
		assertEquals("Total Files to be processed:- 3", window.lblCount.getText());
		// Both sides are sorted because the order of a directory listing is unspecified.
		assertEquals(sorted(expected), sorted(window.stringList));
		assertEquals(3, window.list.getModel().getSize());
		// Cancelling the next choice lists nothing.
		SwingUtilities.invokeLater(() -> all(JButton.class).get(BROWSE).doClick());
		// Cancelling also resets the count label and empties the list.
		JFileChooser chooser = find(awaitDialog(w -> find(w, JFileChooser.class) != null), JFileChooser.class);
		SwingUtilities.invokeAndWait(chooser::cancelSelection);
		await(() -> window.lblCount.getText().equals("Total Files to be processed:- 0"));
		assertEquals(0, window.list.getModel().getSize());
	}

	@Test
	void fileModeQueuesOnlyTheChosenMailFiles() throws Exception {
		// Only a.eml and b.emlx are selected; note.txt is dropped and other.eml, though in the
		// same folder, is not chosen.
		File a = new File(mailFile(tmp, "a.eml"));
		File b = new File(mailFile(tmp, "b.emlx"));
		File note = new File(mailFile(tmp, "note.txt"));
		mailFile(tmp, "other.eml");
		open();
		chooseInput(a, b, note);
		assertEquals("Total Files to be processed:- 2", window.lblCount.getText());
		assertEquals(List.of(a.getPath(), b.getPath()), sorted(window.stringList));
	}

	@Test
	void destinationIsTheFolderOfTheNameTyped() throws Exception {
		open();
		chooseDestination();
		// The field gets the dialog's directory with a trailing slash, not the typed name "out".
		assertEquals(tmp.getPath() + "/", all(JTextField.class).get(0).getText());
	}

	@Test
	void convertInDirectoryModeKeepsTheFolderTreeAndStopsAtTen() throws Exception {
		// Twelve messages are written (six .eml, six .emlx), two more than the trial converts.
		File mail = new File(tmp, "in/Mail");
		for (int i = 0; i < 6; i++) {
			mailFile(mail, "Inbox/" + i + ".eml");
			mailFile(mail, "Sent/" + i + ".emlx");
		}
		open();
		chooseInput(mail);
		chooseDestination();
		List<String> entries = convert();
		// The chosen folder's own name becomes the top folder; the parent "in" does not appear.
		assertEquals(List.of("Mail/", "Mail/Inbox/", "Mail/Sent/"), entries.stream().filter(e -> e.endsWith("/")).sorted().toList());
		assertEquals(10, entries.stream().filter(e -> e.matches("Mail/(Inbox|Sent)/\\d+\\.eml")).count());
		// 13 = 3 folder entries + 10 messages; each message is stored as N.eml whatever its source
		// extension.
		assertEquals(13, entries.size());
		assertEquals("PST file has been created on the desired location.", window.lblCounter.getText());
		assertEquals(10, window.progressBar.getValue());
	}

	@Test
	void convertInFileModePutsEveryMessageInEmlFilesAtTheDestinationTyped() throws Exception {
		File a = new File(mailFile(new File(tmp, "x"), "a.eml"));
		File b = new File(mailFile(new File(tmp, "y"), "b.emlx"));
		open();
		chooseInput(a, b);
		SwingUtilities.invokeAndWait(() -> all(JButton.class).get(CONVERT).doClick());
		assertEquals("Please choose a destination path.", window.lblCounter.getText());
		// Typed directly, without the save dialog, so the storage lands in tmp itself.
		SwingUtilities.invokeAndWait(() -> all(JTextField.class).get(0).setText(tmp.getPath()));
		// Messages from different source folders share one "Eml Files" folder, numbered 1 and 2 in
		// list order.
		assertEquals(List.of("Eml Files/", "Eml Files/1.eml", "Eml Files/2.eml"), convert());
		// A listed file that can no longer be read ends the run, and the storage is closed.
		a.delete();
		b.delete();
		// Both sources are deleted, so the run fails on whichever file it reads first.
		SwingUtilities.invokeAndWait(() -> all(JButton.class).get(CONVERT).doClick());
		await(() -> window.lblCounter.getText().startsWith("PST file could not be completed: "));
		assertEquals(List.of(), storage());
	}

	@Test
	void convertWithNoInputChosenWritesAnEmptyStorage() throws Exception {
		// The count is shared by every window, as at a fresh start of the program.
		EmlPstMainFileTrial.numberOfTasks = 0;
		open();
		chooseDestination();
		assertEquals(List.of(), convert());
		assertEquals("PST file has been created on the desired location.", window.lblCounter.getText());
	}

	@Test
	void supportAndBuyNowOpenTheirPagesInTheBrowser() throws Exception {
		// The test expects each opened page's address as one line of this file; it is deleted
		// first so that only this test's clicks count.
		File browsed = new File("target/browsed.txt");
		browsed.delete();
		open();
		SwingUtilities.invokeAndWait(() -> {
			all(JButton.class).get(SUPPORT).doClick();
			all(JButton.class).get(BUY_NOW).doClick();
		});
		// Waits for both lines, since the two pages can be written in either order; the comparison
		// below is sorted for the same reason.
		await(() -> browsed.exists() && read(browsed).split("\n").length == 2);
		assertEquals(List.of("https://www.vendorsoft.example/eml-to-pst-converter-for-mac/", "https://www.vendorsoft.example/support/"),
				sorted(List.of(read(browsed).split("\n"))));
	}

	void open() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			window = new EmlPstMainFileTrial();
			window.frameSecond.setVisible(true);
		});
	}

	/** Chooses one folder in Directory Mode, or files in File Mode, and waits for the count. */
	void chooseInput(File... files) throws Exception {
		// The radio button follows the first argument: a folder selects Directory Mode (index 0),
		// otherwise File Mode (index 1).
		boolean folder = files[0].isDirectory();
		SwingUtilities.invokeAndWait(() -> all(JRadioButton.class).get(folder ? 0 : 1).setSelected(true));
		SwingUtilities.invokeLater(() -> all(JButton.class).get(BROWSE).doClick());
		JFileChooser chooser = find(awaitDialog(w -> find(w, JFileChooser.class) != null), JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			if (folder) {
				chooser.setSelectedFile(files[0]);
			} else {
				chooser.setSelectedFiles(files);
			}
			chooser.approveSelection();
		});
		// The label starts with "Total" only after the choice has been listed.
		await(() -> window.lblCount.getText().startsWith("Total"));
	}

	/** Types the name "out" in the temporary folder into the save dialog. */
	void chooseDestination() throws Exception {
		SwingUtilities.invokeLater(() -> all(JButton.class).get(DESTINATION).doClick());
		FileDialog fd = (FileDialog) awaitDialog(w -> w instanceof FileDialog);
		SwingUtilities.invokeAndWait(() -> {
			fd.setDirectory(tmp.getPath() + "/");
			fd.setFile("out");
			// Hiding the FileDialog ends its modal show, and the click handler then reads the
			// directory and file set here.
			fd.setVisible(false);
		});
		await(() -> !all(JTextField.class).get(0).getText().isEmpty());
	}

	/** Presses Convert, closes the closing message, waits for Convert to be enabled again and lists the storage. */
	List<String> convert() throws Exception {
		SwingUtilities.invokeLater(() -> all(JButton.class).get(CONVERT).doClick());
		// The run ends by showing a JOptionPane message; disposing it lets the handler go on.
		Window message = awaitDialog(w -> find(w, JOptionPane.class) != null);
		SwingUtilities.invokeAndWait(message::dispose);
		// Convert is disabled during the run, so this waits for the run to finish before the
		// archive is read.
		await(() -> all(JButton.class).get(CONVERT).isEnabled());
		return storage();
	}

	/** Lists the one storage written in the temporary folder, then deletes it. */
	List<String> storage() throws Exception {
		// The pattern matches a pst_ name with five two-digit fields; more than one match, or
		// none, fails the assertion.
		File[] pst = tmp.listFiles((dir, name) -> name.matches("pst_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.pst"));
		assertEquals(1, pst.length);
		List<String> entries = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(pst[0])) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				entries.add(entry.getName());
			}
		}
		// Deleting it keeps the next call's count at one.
		pst[0].delete();
		return entries;
	}

	static String mailFile(File folder, String name) throws IOException {
		File file = new File(folder, name);
		file.getParentFile().mkdirs();
		String message = "From: a@example.org\r\nSubject: " + name + "\r\n\r\nHello\r\n";
		// An EMLX file is the message's length on the first line, the message, then an XML
		// property list; the ASCII text makes the character length equal the byte length.
		if (name.toLowerCase().endsWith(".emlx")) {
			message = message.length() + "\n" + message + "<?xml version=\"1.0\"?>\n<plist version=\"1.0\"><dict/></plist>\n";
		}
		Files.writeString(file.toPath(), message);
		return file.getPath();
	}

	<T extends Component> List<T> all(Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(window.frameSecond.getContentPane(), type, found);
		return found;
	}

	/**
	 * Walks the tree depth-first, parent before children in container order, which fixes the
	 * indexes used by the tests.
	 */
	static <T extends Component> void collect(Component c, Class<T> type, List<T> found) {
		// The exact class, so that the scroll bars' arrow buttons are not taken for JButtons.
		if (c.getClass() == type) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, type, found);
			}
		}
	}

	static <T extends Component> T find(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
		// Returns the first match in that depth-first order, or null when there is none.
		return found.isEmpty() ? null : found.get(0);
	}

	static Window awaitDialog(Predicate<Window> kind) throws InterruptedException {
		// A one-element array, because the lambda below cannot assign a local variable.
		Window[] dialog = new Window[1];
		await(() -> {
			for (Window w : Window.getWindows()) {
				// Only showing dialogs count, and of several matches the last in getWindows order
				// is kept.
				if (w.isShowing() && (w instanceof JDialog || w instanceof FileDialog) && kind.test(w)) {
					dialog[0] = w;
				}
			}
			return dialog[0] != null;
		});
		return dialog[0];
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 300 times at 100 ms, about 30 seconds, then fails with "timed out" if the
		// condition still does not hold.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean(), "timed out");
	}

	static List<String> sorted(List<String> items) {
		List<String> copy = new ArrayList<String>(items);
		Collections.sort(copy);
		return copy;
	}

	static String read(File file) {
		try {
			return Files.readString(file.toPath());
		} catch (IOException e) {
			// An unreadable or missing file reads as empty, so a polling condition just tries
			// again.
			return "";
		}
	}
}
