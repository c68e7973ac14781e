/*
 * A Swing window that collects EML message paths and copies up to ten of them into a new PST file
 * in a chosen destination folder, using the Aspose email library. Browse fills the shared
 * stringList, InputType and MainFolder fields, either by walking a chosen directory recursively or
 * from a multi-file chooser. Convert starts a worker thread that creates the PST and calls
 * MergeEML, which reads those fields. In directory mode each message goes into a PST folder chain
 * that mirrors its path below the chosen directory's parent. In file mode all messages share one
 * "Eml Files" folder.
 */
import com.aspose.email.FolderInfo;
import com.aspose.email.License;
import com.aspose.email.MailMessage;
import com.aspose.email.MapiMessage;
import com.aspose.email.PersonalStorage;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.TreePath;

public class EmlPstMainFileTrial {

	public JFrame frameSecond;
	private JTextField txtOutputLocation;
	/**
	 * Set by MergeEML to the size of the file list; being static, it keeps its value between runs.
	 */
	public static int numberOfTasks = 0;
	JLabel lblCounter = new JLabel("");
	JLabel lblCount = new JLabel("");
	JTree treeView = new JTree();
	JScrollPane scrollPane = new JScrollPane();
	JList<String> list = new JList<String>();
	String outputType = "eml";
	/**
	 * Absolute paths of every regular file found by walk, of any type; Browse clears it so results
	 * from earlier selections do not pile up.
	 */
	ArrayList<String> allFiles = new ArrayList<String>();
	JProgressBar progressBar = new JProgressBar();

	/**
	 * Null until the first Browse; afterwards it holds every matched .eml path, including those
	 * past the 500 shown in the list.
	 */
	ArrayList<String> stringList = null;
	/**
	 * Either "folder" or "file", set by Browse; it chooses which branch MergeEML uses to place
	 * each message.
	 */
	String InputType = "folder";
	String InputFolder = "";
	
	Integer incrMap = 0;
	/**
	 * Parent of the chosen directory, ending in "/", which MergeEML strips from each path so the
	 * PST folder chain starts with the chosen directory's own name.
	 */
	String MainFolder = "";
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The window is built on the event dispatch thread; if construction throws, the trace is
		// printed and no window is shown.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					EmlPstMainFileTrial window = new EmlPstMainFileTrial();
					window.frameSecond.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public EmlPstMainFileTrial() {
		initialize();
	}

	// specifying the path to look for all files
	public void walk(String path) {

		File root = new File(path);
		File[] list = root.listFiles();

		// listFiles gives null for a path that is not a readable directory, such as the empty path
		// left by a cancelled chooser, so nothing is added.
		if (list == null)
			return;

		for (File f : list) {

			// Depth first: files in a subdirectory are appended when the walk reaches it, in
			// whatever order listFiles returns them.
			if (f.isDirectory()) {
				walk(f.getAbsolutePath());
			} else {
				
				allFiles.add(f.getAbsoluteFile().toString());
			}
		}
		
	}

	private void initialize() {
		try {
			// The license load runs before any component exists, and it swallows its own errors,
			// so the window is built either way.
			encryptDecryptLic();
		} catch (Exception e) {
			e.printStackTrace();
		}
		frameSecond = new JFrame();
		frameSecond.setTitle("Vendorsoft EML to PST Converter for MAC - Trial Version");
		frameSecond.setType(Window.Type.POPUP);
		// The content pane uses no layout manager, so every component below is placed only by its
		// setBounds call.
		frameSecond.setBounds(100, 100, 745, 622);
		frameSecond.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frameSecond.getContentPane().setLayout(null);
		frameSecond.getContentPane().setLayout(null);
		frameSecond.setLocationRelativeTo(null);
		
		// All image reads share this try; the images are read relative to the working directory,
		// and if one is missing, ImageIO.read throws and no component after that point is added.
		try{
		
		File logoBanner = new File("banner.png");
		BufferedImage myPictureBanner = ImageIO.read(new File(logoBanner.getAbsolutePath()));
		ImageIcon imageIcon = new ImageIcon(myPictureBanner);
        Image image = imageIcon.getImage(); // transform it 
        // The banner is scaled to exactly the 740 by 70 bounds of its label.
        Image newimg = image.getScaledInstance(740, 70,  java.awt.Image.SCALE_SMOOTH); // scale it the smooth way  
        imageIcon = new ImageIcon(newimg);  // transform it back
        JLabel lblBanner = new JLabel(imageIcon);
        lblBanner.setBounds(2, 6, 740, 70);
        frameSecond.getContentPane().add(lblBanner);
		
		
		JPanel panel = new JPanel();
		panel.setBorder(null);
		panel.setBounds(2, 79, 737, 49);
		frameSecond.getContentPane().add(panel);
		panel.setLayout(null);
		
		JLabel lblNewLabel = new JLabel("Click the following button to select  EML/EMLx Files");
		lblNewLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 12));
		lblNewLabel.setBounds(76, 16, 319, 16);
		panel.add(lblNewLabel);
		
		
		File logoOne = new File("1.png");
		BufferedImage myPictureOne = ImageIO.read(new File(logoOne.getAbsolutePath()));
		JLabel lblOne = new JLabel(new ImageIcon(myPictureOne));
		lblOne.setBounds(22, 6, 37, 32);
		panel.add(lblOne);
		
		JPanel panel_1 = new JPanel();
		panel_1.setBorder(null);
		panel_1.setBackground(SystemColor.window);
		panel_1.setBounds(374, 6, 357, 36);
		panel.add(panel_1);
		panel_1.setLayout(null);
		
		
		JRadioButton rdFolder  = new JRadioButton("Directory Mode");
		rdFolder.setSelected(true);
		rdFolder.setBounds(6, 6, 128, 23);
		rdFolder.setForeground(new Color(0, 0, 128));
		panel_1.add(rdFolder);
		
		JRadioButton rdFile = new JRadioButton("File Mode");
		rdFile.setBounds(133, 6, 92, 23);
		rdFile.setForeground(new Color(0, 0, 128));
		panel_1.add(rdFile);
		
		// Grouping makes the two modes exclusive; Directory Mode starts selected, matching
		// InputType's default of "folder".
		ButtonGroup bG = new ButtonGroup();
		bG.add(rdFile);
		bG.add(rdFolder);
		
		File logoBrowse = new File("browse.png");
		BufferedImage myPictureBrowse = ImageIO.read(new File(logoBrowse.getAbsolutePath()));
		
		JButton btnBrowse = new JButton(new ImageIcon(myPictureBrowse));
		btnBrowse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				
				// A new list is made on every click, so an earlier selection is dropped even when
				// the chooser is then cancelled.
				stringList = new ArrayList<String>();
				DefaultListModel<String> model = new DefaultListModel<String>();
				stringList.clear();
				allFiles.clear();
				JFileChooser chooser = new JFileChooser();
				int incr = 0;
				if (rdFolder.isSelected())
				{
					InputType = "folder";
					chooser.setDialogTitle("choose folder containing eml files");
					chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					// A cancelled chooser leaves strDir empty, so nothing is listed.
					String strDir = "";
					if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
					strDir = chooser.getSelectedFile().getAbsolutePath();
					InputFolder = strDir;
					
					
					
					try{
						// Drops the last path component; for /Users/a/Mail the parts are "",
						// "Users", "a", "Mail", and joining all but the last gives "/Users/a/". An
						// empty strDir gives one part, so MainFolder stays empty.
						String[] strF = InputFolder.split("/");
						MainFolder = "";
						for(int incrx = 0; incrx < strF.length - 1; incrx++)
						{
							MainFolder += strF[incrx] + "/";
						}
					}
					catch(Exception e1)
					{
						MainFolder = InputFolder;
					}

					
					walk(strDir);
					
					
					
					
					for (String path : allFiles) {
						// The check is case-insensitive and matches ".eml" anywhere in the path,
						// so .emlx files are taken as well.
						if (path.toLowerCase().contains(".eml")) {

							// Only the first 500 matches are shown, but all are kept and counted;
							// with 1200 matches the list shows 500 and the label reports 1200.
							if (incr < 500) {
							model.add(incr, path);
							}
							stringList.add(path);
							++incr;
							
						}
					}
								
				}
				else
				{
					InputType = "file";
					InputFolder = "Eml Files";
					chooser.setDialogTitle("choose single/multiple eml files");
					chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
					chooser.setAcceptAllFileFilterUsed(false);
					chooser.setMultiSelectionEnabled(true);
					// The dialog's result is not checked; after a cancel getSelectedFiles is
					// empty, so nothing is listed.
					chooser.showOpenDialog(null);
					
					File[] files = chooser.getSelectedFiles();
					incr = 0;
					for (File file : files) {
						if (file.getAbsolutePath().toLowerCase().contains(".eml")) {

							if (incr < 500) {
							model.add(incr, file.getAbsolutePath());
							}
							stringList.add(file.getAbsolutePath());
							++incr;
							
						}
					}
				}
				
				// The whole model is replaced, so the list shows only this selection.
				list.setModel(model);
				lblCount.setText("Total Files to be processed:- " + stringList.size());

			}
		});
		btnBrowse.setText("Browse");
		btnBrowse.setBounds(230, 5, 121, 29);
		btnBrowse.setForeground(new Color(0, 0, 128));
		panel_1.add(btnBrowse);
		
		scrollPane.setSize(736, 273);
		scrollPane.setLocation(3, 134);
		frameSecond.getContentPane().add(scrollPane);
		
		
		
		JPanel panel_3 = new JPanel();
		panel_3.setBorder(null);
		panel_3.setBounds(2, 441, 737, 43);
		frameSecond.getContentPane().add(panel_3);
		panel_3.setLayout(null);
		
		JLabel lblChooseDestinationFormat = new JLabel("Choose Destination path");
		lblChooseDestinationFormat.setBounds(77, 14, 171, 16);
		panel_3.add(lblChooseDestinationFormat);
		
		txtOutputLocation = new JTextField();
		txtOutputLocation.setBounds(256, 9, 357, 26);
		panel_3.add(txtOutputLocation);
		txtOutputLocation.setColumns(10);
		
		progressBar.setForeground(Color.MAGENTA);
		progressBar.setBackground(Color.YELLOW);
		progressBar.setBounds(65, 495, 623, 20);
		frameSecond.getContentPane().add(progressBar);
		
		File logoConvert = new File("convert.png");
		BufferedImage myPictureConvert = ImageIO.read(new File(logoConvert.getAbsolutePath()));
		
		
		JButton btnConvert = new JButton(new ImageIcon(myPictureConvert));
		btnConvert.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				
				outputType = "eml";
				// The destination is the one in the field, chosen with the second Browse button or
				// typed there.
				outputLocation = txtOutputLocation.getText();
				// Only an empty field is rejected; the field's text is used as typed.
				if (outputLocation.isEmpty()) {
					lblCounter.setText("Please choose a destination path.");
					return;
				}
				// The conversion runs on its own thread so the window stays responsive while
				// messages are added. Convert stays disabled until it ends, as every run uses pst.
				btnConvert.setEnabled(false);
				new Thread() {
					
					public void run() {
					
					lblCounter.setText("Processing...please wait...");
					incr = 1;
					Date date = new Date();
					// The name records day, month, year, hour and minute, so it changes at most
					// once a minute.
					SimpleDateFormat formatter = new SimpleDateFormat("dd_MM_yy_HH_mm");
					String strDate= formatter.format(date);
					String myPst = outputLocation + "//pst_" + strDate + ".pst";
					try {
					pst = PersonalStorage.create(myPst, 0);
					try {
					MergeEML();
					} finally {
					// The storage is disposed before success or failure is reported.
					pst.dispose();
					}
					lblCounter.setText("PST file has been created on the desired location.");
					// Shown only after MergeEML and dispose both complete without an exception.
					JOptionPane.showMessageDialog(null, "<html><body><p>As you are using demo version so maximum 10 items will get processed.</p> <p>Click on <b style='color:Green'>Buy Now</b> to purchase the full version.</p></body></html>");
					} catch (Exception e1) {
						e1.printStackTrace();
						// Any failure, from creating the PST or from a message that fails to load,
						// is reported in the status label.
						lblCounter.setText("PST file could not be completed: " + e1.getMessage());
					} finally {
						btnConvert.setEnabled(true);
					}
					}
				}.start();
				
			}
		});
		btnConvert.setBounds(339, 555, 100, 32);
		frameSecond.getContentPane().add(btnConvert);
		File logoSupport = new File("support.png");
		BufferedImage myPictureSupport = ImageIO.read(new File(logoSupport.getAbsolutePath()));
		
		
		
		lblCounter.setForeground(new Color(0, 100, 0));
		lblCounter.setFont(new Font("Lucida Grande", Font.BOLD, 15));
		lblCounter.setHorizontalAlignment(SwingConstants.CENTER);
		lblCounter.setBounds(16, 521, 703, 27);
		frameSecond.getContentPane().add(lblCounter);
		frameSecond.getContentPane().add(scrollPane);
		
		
		list.setVisibleRowCount(100);
		list.setForeground(new Color(0, 0, 128));
		scrollPane.setViewportView(list);
		
		
		
		
		JButton btnSupport = new JButton(new ImageIcon(myPictureSupport));
		btnSupport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				try {
					// Opens the system browser; every failure is only printed.
					Desktop.getDesktop().browse(new URL("https://www.vendorsoft.example/support/").toURI());
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				}
			
			}
		});
		btnSupport.setBounds(687, 555, 32, 32);
		frameSecond.getContentPane().add(btnSupport);
		
		File logoTwo = new File("2.png");
		BufferedImage myPictureTwo = ImageIO.read(new File(logoTwo.getAbsolutePath()));
		
		File logoThree = new File("3.png");
		BufferedImage myPictureThree = ImageIO.read(new File(logoThree.getAbsolutePath()));
		
		
		JLabel lblTwo = new JLabel(new ImageIcon(myPictureTwo));
		lblTwo.setBounds(33, 6, 37, 32);
		panel_3.add(lblTwo);
		
		// Uses an AWT save dialog, so a file name must be entered for getFile to be non-null, but
		// only its directory is kept. Cancelling leaves the field unchanged.
		JButton btnBrowse1 = new JButton(new ImageIcon(myPictureBrowse));
		btnBrowse1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			
				try {
					FileDialog fd = new FileDialog(frameSecond, "Test", FileDialog.SAVE);
				    fd.setVisible(true);
				    
				    if(fd.getFile() != null && !fd.getFile().isEmpty()) {
				     // The directory is also stored in outputLocation, but Convert reads the text
				     // field again, so a later edit to the field wins.
				     outputLocation = fd.getDirectory(); // directory of selected file
				    txtOutputLocation.setText(outputLocation);
				    }

				} catch (Exception e1) {
					e1.printStackTrace();
		
				}
			}
		});
		btnBrowse1.setText("Browse");
		btnBrowse1.setForeground(new Color(0, 0, 128));
		btnBrowse1.setBounds(610, 7, 121, 29);
		panel_3.add(btnBrowse1);
		
		
		JLabel lblThree = new JLabel(new ImageIcon(myPictureThree));
		lblThree.setBounds(277, 555, 37, 32);
		frameSecond.getContentPane().add(lblThree);
		
		lblCount.setForeground(new Color(139, 0, 0));
		lblCount.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		lblCount.setBounds(5, 410, 636, 16);
		frameSecond.getContentPane().add(lblCount);
		
		File logoBuyNow = new File("buy-now.png");
		BufferedImage myPictureBuyNow = ImageIO.read(new File(logoBuyNow.getAbsolutePath()));
		JButton btnBuyNow = new JButton(new ImageIcon(myPictureBuyNow));
		btnBuyNow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					Desktop.getDesktop().browse(new URL("https://www.vendorsoft.example/eml-to-pst-converter-for-mac/").toURI());
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				}
			}
		});
		btnBuyNow.setText("Buy Now");
		btnBuyNow.setBounds(545, 551, 117, 43);
		frameSecond.getContentPane().add(btnBuyNow);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	TreePath lastNode = null;
	boolean isEmptySelected = false;
	boolean isHasMessage = false;
	private String outputLocation;
	 /**
	  * Created by the Convert thread before MergeEML runs and disposed once it ends; MergeEML uses
	  * it without a null check.
	  */
	 PersonalStorage pst = null;
	Integer incr = 1;
	Integer pVal = 0;
	/**
	 * This method for to import EML files into PST file
	 */
	private void MergeEML() {
		
		try
		{
		// Before any Browse stringList is null; the exception is swallowed and numberOfTasks stays
		// 0, so no message is added and an empty PST is still reported as created.
		numberOfTasks = stringList.size();
		}
		catch(Exception e)
		{
			
		}
		
		// The maximum is the full count, not the ten processed; with 40 files the bar stops at 10
		// of 40.
		progressBar.setMaximum(numberOfTasks);
		progressBar.setMinimum(0);
		progressBar.setValue(0);
		// The trial cap: at most the first ten paths in stringList order are converted.
		for (int xx = 0; (xx < numberOfTasks) && (xx < 10); xx++) {
				
				// Each message starts again from the root, so folders are looked up afresh for
				// every path.
				FolderInfo FInfo = pst.getRootFolder();
				
			 String FileName = stringList.get(xx);
			 if (InputType == "folder")
			 {
			 // A file that cannot be loaded throws out of MergeEML and stops the run; messages
			 // already added stay in the PST.
			 MailMessage message = MailMessage.load(FileName);
			MapiMessage mapiMessage = MapiMessage.fromMailMessage(message);
			
			 // Every occurrence of MainFolder is removed, which leaves the path relative to the
			 // chosen directory's parent.
			 FileName = FileName.replace(MainFolder, "");
			
			 String[] str = FileName.split("/");
			 
			 
			 // The last part is the file name, so only the directory parts become folders;
			 // "Mail/Inbox/x.eml" puts the message under root, Mail, Inbox.
			 for (int i = 0; i < str.length - 1 ; i++)
			 {
				 
				 try {
					 	String folderName = str[i];
					 	// An existing subfolder is reused, so messages from the same directory
					 	// share one PST folder instead of creating duplicates.
					 	FolderInfo FInfox = FInfo.getSubFolder(folderName);
					 	
						if (FInfox == null)
						{
						 	FInfo =  FInfo.addSubFolder(folderName);
						}
						else
						{
							FInfo = FInfox;
						}
						
					} catch (Exception e) {
						e.printStackTrace(); 
					}
				 
			 }
			 
			
			 FInfo.addMessage(mapiMessage);
			}
			 else				 // Handle the case of single file and multiple file, both here
			 {
				 MailMessage message = MailMessage.load(FileName);
					MapiMessage mapiMessage = MapiMessage.fromMailMessage(message);
					// File-mode messages all go into a single "Eml Files" folder under the root,
					// created on the first message and reused after that.
					FolderInfo info = FInfo.getSubFolder("Eml Files");
					if (info == null)
					{
					FInfo = FInfo.addSubFolder("Eml Files");
					}
					else
					{
						FInfo =info;
					}
				
				 FInfo.addMessage(mapiMessage);
			 }
			 // The count is 1-based, matching the progress value set next.
			 lblCounter.setText(Integer.toString(xx + 1) + " files processed");
			 progressBar.setValue(xx + 1);
			}
		 
		
		
		}
		
	
	/**
	 * Reads EncryptedLicense.txt from the working directory, decodes it by XOR and hands it to the
	 * library's License. Every exception is swallowed here, so nothing escapes despite the throws
	 * clause, and a missing or bad file leaves the library without this license.
	 */
	public void encryptDecryptLic() throws Exception {
		
		try {
			File txtFilePath = new File("EncryptedLicense.txt");
			
			String encryptedFilePath = txtFilePath.getAbsolutePath();
			String KY = "KEY_PLACEHOLDER";
			// getBytes uses the platform charset; the key needs at least three bytes, or
			// encryptDecryptLicense throws an index error, which is swallowed here.
			byte[] key = KY.getBytes();
			byte[] decryptedLicense = encryptDecryptLicense(readAllBytesFromFile(encryptedFilePath), key);
			
			ByteArrayInputStream licenseStream = new ByteArrayInputStream(decryptedLicense);
			License license = new License();
			license.setLicense(licenseStream);
			if (license.isLicensed()) {
				System.out.println("Licence is valid");
			}
			
		} 
		catch(Exception e)
		{
			
		}
		

		
	}

	
	/**
	 * Each byte is XORed with the combination of the key's first three bytes, a single-byte mask,
	 * so applying it twice restores the input and one method both encodes and decodes. Empty input
	 * gives an empty array.
	 */
	public byte[] encryptDecryptLicense(byte[] licBytes, byte[] key) {
		byte[] output = new byte[licBytes.length];
		
		for (int i = 0; i < licBytes.length; i++) {
			output[i] = (byte) (licBytes[i] ^ key[0] ^ key[1] ^ key[2]);
		}
		
		return output;
	}
	
	/**
	 * Reads one byte at a time into memory. A missing or unreadable file is only printed, and the
	 * bytes read so far, possibly none, are returned instead of an exception.
	 */
	public byte[] readAllBytesFromFile(String filePath) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            InputStream inputStream = new FileInputStream(filePath);
            int pos;
            while((pos=inputStream.read())!=-1)
            {
                bos.write(pos);
            }
            inputStream.close();

        }
        catch (FileNotFoundException e)
        {
           e.printStackTrace();
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }
        return bos.toByteArray();

    }
}
