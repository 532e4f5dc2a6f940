/*
 * Shared static helpers used across the forms: choosing the settings directory, storing a
 * user-chosen save path, revision lookup, path and temp-directory resolution, distinct colors,
 * icon loading and compositing, resource copying, folder sizing, charset detection, file scanning
 * and MD5 checksums. DetermineSavePath is the hub: Read_UserSelectedPath and Save_UserSelectedPath
 * both call it to locate savepath.xml, so each settings read or write also re-runs its directory
 * checks. The single instance field exists so Simple XML can serialize a JCommon carrying the
 * chosen path; the other members are static and keep no state between calls. Most errors are
 * logged through JLogger and turned into fallback return values instead of being thrown.
 */
package zenvefen;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.file.TFileOutputStream;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.mozilla.universalchardet.UniversalDetector;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

//common routings between forms
public class JCommon {

    static DecimalFormatSymbols PointSymbols;

    /**
     * Read_UserSelectedPath gets its JCommon from the XML Persister, which needs a no-argument
     * constructor to create the instance it fills.
     */
    public JCommon() {
    }
    //userselected savepath
    @Element(name = "userselected_savepath", required = false)
    public String userselected_savepath = "";

    /**
     * Returns the stored save path, or an empty string when none is stored or it cannot be used.
     * It reads savepath.xml from the DetermineSavePath directory; a missing or unreadable file is
     * swallowed, leaving the field's empty default. A non-empty path is created if absent and then
     * probed by writing logfile.txt inside it. Either failure shows a dialog naming Main.SavePath
     * and clears the value, so callers treat "" as the default.
     */
    public static String Read_UserSelectedPath() {

        //read setting   
        JCommon target = new JCommon();
        Serializer serializer = new Persister();
        String SavePath=DetermineSavePath();
        
        try {                       
            TFileInputStream in = new TFileInputStream(SavePath+"/savepath.xml");
            try {
                // Passing false makes the read non-strict, so elements in the file that this class
                // does not declare are tolerated.
                target = serializer.read(JCommon.class, in, false);
            } finally {
                in.close();
            }
        } catch (Exception e) {
        }

        if (!target.userselected_savepath.isEmpty()) {
            //try to create directory
            TFile dir = new TFile(target.userselected_savepath);
            if (!dir.exists()) {
                if (!dir.mkdir()) {
                    JOptionPane.showMessageDialog(null, "Could not create user selected save directory: " + target.userselected_savepath + "\n" + "Default directory " + Main.SavePath + " is used.", "Ok", JOptionPane.INFORMATION_MESSAGE);
                    target.userselected_savepath = "";
                }
            }
        }
        if (!target.userselected_savepath.isEmpty()) {
            try
            {
                    FileWriter writer;
                    // FileWriter truncates any existing logfile.txt, so this probe replaces its
                    // content with "..." each time.
                    writer = new FileWriter(target.userselected_savepath+"/logfile.txt");
                    writer.write("...");
                    writer.close();
            }
            catch (IOException e)
            {
                    //remove from path
                    JOptionPane.showMessageDialog(null, "Could not write in user selected save directory: " + target.userselected_savepath + "\n" + "Default directory " + Main.SavePath + " is used.", "Ok", JOptionPane.INFORMATION_MESSAGE);                
                    target.userselected_savepath="";
            }             
        }
        return target.userselected_savepath;
    }

    /**
     * Writes path as the only element of savepath.xml in the DetermineSavePath directory,
     * replacing the file; failures are only logged, so the caller cannot tell whether the value
     * was stored.
     */
    public static void Save_UserSelectedPath(String path) {
        
        JCommon target = new JCommon();
        target.userselected_savepath = path;
        String SavePath=DetermineSavePath();
                
        //write setting
        try {                                    
            Serializer serializer = new Persister();
            TFileOutputStream out = new TFileOutputStream(SavePath+"/savepath.xml");
            try {
                serializer.write(target, out);
            }
            finally {
                out.close();
            }               
        } catch (Exception e) {
            JLogger.log.error("### Exception in Save_UserSelectedPath: " + e);
        }
    }

    /**
     * Returns the revision key from the resource/revision bundle, or "" if the key is missing. A
     * missing bundle makes getBundle throw before the try, so only the missing-key case falls
     * back.
     */
    public static String getRevision() {
        //get the revision number
        ResourceBundle rb = ResourceBundle.getBundle("resource/revision");
        String msg = "";
        try {                    
            msg=rb.getString("revision");
        } catch (MissingResourceException e) {
            JLogger.log.error("### Revision number not in propertyfile: " + e);
        }
        return msg;
    }

    /**
     * Keeps every digit of the revision text in order and parses them, e.g. "12a3" gives 123. With
     * no digits the empty string reaches Integer.valueOf and a NumberFormatException propagates; a
     * digit run beyond int range throws the same.
     */
    public static int getRevisionNumber() {
        //get the revision number
        String msg = getRevision();
        String number = "";
        for (int i = 0; i < msg.length(); i++) {
            if (Character.isDigit(msg.charAt(i))) {
                number += msg.charAt(i);
            }
        }
        return Integer.valueOf(number);
    }

    /**
     * Returns the directory of ZenveFen.jar on the class path, with its trailing separator. For
     * example, "/opt/at/ZenveFen.jar" gives "/opt/at/" and a bare "ZenveFen.jar" gives "./". Without
     * a match it falls back to the working directory.
     */
    public static String getApplicationPath() {
        String programName = "ZenveFen.jar";

        // The split uses the platform's path separator (':' or ';'), and the first class-path
        // entry whose name ends in the jar name wins.
        String pathSep = System.getProperties().getProperty("path.separator");
        String paths[] = System.getProperties().getProperty("java.class.path").split(pathSep);
        for (String cp : paths) {
            if (cp.endsWith(programName)) {
                // pwd
                String pwd = cp.substring(0, cp.length() - programName.length());

                if (pwd.isEmpty()) {
                    pwd = "./";
                }
                return pwd;
            }
        }

        // pwd
        String pwd = System.getProperties().getProperty("user.dir") + System.getProperties().getProperty("file.separator");
        if (pwd.isEmpty()) {
            pwd = "./";
        }
        return pwd;
    }

    /**
     * Returns java.io.tmpdir with a trailing separator guaranteed, e.g. "/tmp" becomes "/tmp/"
     * while "/tmp/" stays as is, so callers can append a file name directly.
     */
    public static String DetermineTmpDirectory() {
        String tmp_directory = java.lang.System.getProperty("java.io.tmpdir");

        if (!tmp_directory.endsWith(System.getProperties().getProperty("file.separator"))) {
            tmp_directory += System.getProperties().getProperty("file.separator");
        }

        return tmp_directory;
    }   
    
    /**
     * Picks the settings directory: user.dir/zenvefen.userdir, except on Mac OS X. Otherwise it
     * uses zenvefen.userdir in the home directory, which is under Library/Preferences on Mac OS X.
     * Each call creates the directory if needed and overwrites a logfile.txt probe in it. If
     * nothing is writable the process exits, and the method never returns.
     */
    public static String DetermineSavePath() {
        String SavePath="";

        // Both candidates start as usable and are only cleared by failed checks; on Mac OS X
        // user.dir is ruled out before any check, so the home-based path is used there.
        Boolean use_userdir=true;
        Boolean use_homedir=true;
                                   
        //Mac OSX -> do not use the user.dir in this case
        if(System.getProperty("os.name").contains("Mac OS X"))
        {
            JLogger.log.info("This is OSX, ZenveFen is not using starting directory.");
            use_userdir=false;                  
        }
        else
        {
            //check if we could create a directory in the current user.dir and if so, assume we have write permission there
 
            TFile dir = new TFile(System.getProperties().getProperty("user.dir")+"/zenvefen.userdir");
            // A failed mkdir disables user.dir even if the write probe below succeeds.
            if (!dir.exists()) {
                if (!dir.mkdir()) {
                        JLogger.log.warn("Could not create directory: "+dir.getAbsolutePath());
                        use_userdir=false;
                }
            }

            //also check if we could write into this directory
            try
            {
                    FileWriter writer;                   
                    // The probe writes a real file: a FileWriter that opens and writes is taken as
                    // proof the directory is usable, and any IOException rules it out.
                    writer = new FileWriter(System.getProperties().getProperty("user.dir")+"/zenvefen.userdir"+"/logfile.txt");
                
                    writer.write("...");
                    writer.close();
            }
            catch (IOException e)
            {
                    use_userdir=false;
            }            
        }
                
        //use the directory in the current user.dir if it is usable
        if(use_userdir)
        {
            SavePath=System.getProperties().getProperty("user.dir")+"/zenvefen.userdir";                
        }
        else
        {
            //choose directory in home directory
            TFile dir;
            if(System.getProperty("os.name").contains("Mac OS X"))
            {
                dir = new TFile(System.getProperties().getProperty("user.home")+"/Library/Preferences/zenvefen.userdir");
                JLogger.log.info("Using OSX specific path: "+ dir.getAbsolutePath());  
            }
            else
            {
                dir = new TFile(System.getProperties().getProperty("user.home")+"/zenvefen.userdir");
            }

            // Same create-then-probe test as for user.dir, applied to the home-based directory: it
            // must exist or be creatable, and the probe must succeed, for it to be chosen.
            if (!dir.exists()) {
                if (!dir.mkdir()) {
                    JLogger.log.warn("Could not create directory: "+dir.getAbsolutePath());
                    use_homedir=false;
                }
            }
            
            //also check if we could write into this directory
            try
            {
                FileWriter writer;   
                if(System.getProperty("os.name").contains("Mac OS X"))
                {
                    writer = new FileWriter(System.getProperties().getProperty("user.home")+"/Library/Preferences/zenvefen.userdir"+"/logfile.txt");
                }
                else
                {
                    writer = new FileWriter(System.getProperties().getProperty("user.home")+"/zenvefen.userdir/logfile.txt");
                }
                
                writer.write("...");
                writer.close();
            }
            catch (IOException e)
            {
                    use_homedir=false;
            }
                        
            if(use_homedir)
            {
                if(System.getProperty("os.name").contains("Mac OS X"))
                {
                    SavePath=System.getProperties().getProperty("user.home")+"/Library/Preferences/zenvefen.userdir";
                }
                else
                {
                    SavePath=System.getProperties().getProperty("user.home")+"/zenvefen.userdir";
                }
            }
            else
            {                              
                // The dialog blocks until dismissed, and only then does the process exit with
                // status -1.
                JOptionPane.showMessageDialog(null, "Zenvefen could not find a directory with writing permission and will exit now.", "Sorry", JOptionPane.INFORMATION_MESSAGE); 
                System.exit(-1);
            }
        }
        // Backslashes become forward slashes so callers can append "/name" uniformly. For example,
        // "C:\Users\x/zenvefen.userdir" becomes "C:/Users/x/zenvefen.userdir".
        SavePath=SavePath.replace("\\", "/");                
        return SavePath;
    }

    /**
     * Returns a fully saturated color whose hue spreads indexes around the color wheel, each new
     * power-of-two band bisecting the gaps left by earlier ones. After nr++, 1 gives hue 0 and 2
     * gives 0.5; from 3 on, s is the base-2 exponent of nr rounded up, and hues fall at odd
     * multiples of half the band width delta. Trace input 4: nr=5, s=3, delta=0.25, start=0.125,
     * t=8-5=3, hue=1-0.125-0.75=0.125. Index 0 and any negative index give hue 0.
     */
    public static Color GetDiffColor(int nr, float Brightness) {
        nr++;
        if (nr <= 1) {
            return Color.getHSBColor(0, 1, Brightness);
        }
        if (nr == 2) {
            return Color.getHSBColor(0.5f, 1, Brightness);
        }

        double s = Math.ceil(Math.log(nr) / Math.log(2));
        double delta = 1 / Math.pow(2, s - 1);
        double start = delta / 2;
        double t = Math.pow(2, s) - nr;

        return Color.getHSBColor((float) (1.0 - start - t * delta), 1, Brightness);
    }

    /**
     * Resolves name against the Main class, so a leading "/" means the root of the class path.
     */
    public static ImageIcon GetImageIcon(String name) {
        return new javax.swing.ImageIcon(Main.class.getResource(name));
    }

    /**
     * text is a key into JLocale.International and becomes the icon's description; an empty key
     * sets an empty description without a lookup.
     */
    public static ImageIcon GetImageIconWithText(String name, String text) {
        //multi language
        ImageIcon icon = GetImageIcon(name);
        if (icon != null) {
            if (text.isEmpty()) {
                icon.setDescription("");
            } else {
                icon.setDescription(JLocale.International.getString(text));
            }
        }

        return icon;
    }

    /**
     * Decodes the resource as an image and writes it re-encoded as JPEG rather than copying its
     * bytes; any failure, including a missing resource, is only logged.
     */
    public static void CopyJPGFromRessource(String name, String file) {
        try {
            BufferedImage read = ImageIO.read(new BufferedInputStream(Main.class.getResourceAsStream(name)));
            ImageIO.write(read, "jpg", new File(file));
        } catch (Exception e) {
            JLogger.log.error("### Exception copying ressource to file: " + name + " -> " + file + " :" + e);
        }
    }
    
    /**
     * Copies the resource byte for byte in 1024-byte chunks to file, overwriting it; exceptions
     * are logged, not thrown.
     */
    public static void CopyFileFromRessource(String name, String file) {
        InputStream is = null;
        OutputStream os = null;
        
        try { 
            is = new BufferedInputStream(Main.class.getResourceAsStream(name));
            os = new FileOutputStream(new File(file));            
            
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } catch (Exception e) {
            JLogger.log.error("### Exception copying ressource to file: " + name + " -> " + file + " :" + e);
        } finally {
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (IOException e) {
                JLogger.log.error("### Exception copying ressource to file: " + name + " -> " + file + " :" + e);
            }
        }
    }

    /**
     * Draws second over first, both anchored at the top-left, on a transparent canvas as wide and
     * tall as the larger of each; e.g. 16x16 and 24x8 give a 24x16 icon where second covers only
     * the top 8 rows.
     */
    public static ImageIcon AddingImageIcon(ImageIcon first, ImageIcon second) {
        int w = Math.max(first.getIconWidth(), second.getIconWidth());
        int h = Math.max(first.getIconHeight(), second.getIconHeight());
        BufferedImage combined = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics g = combined.getGraphics();
        g.drawImage(first.getImage(), 0, 0, null);
        g.drawImage(second.getImage(), 0, 0, null);
        return new ImageIcon(combined);
    }

    /**
     * Sums file lengths recursively. A folder that does not exist or cannot be listed counts as 0.
     */
    public static long getFolderSize(File folder) {
        long foldersize = 0;
        if (folder.exists()) {
            // A plain file passed in exists but lists as null, so it counts as 0 rather than its
            // own length.
            File[] filelist = folder.listFiles();
            for (int i = 0; filelist != null && i < filelist.length; i++) {
                if (filelist[i].isDirectory()) {
                    foldersize += getFolderSize(filelist[i]);
                } else {
                    foldersize += filelist[i].length();
                }
            }
        }
        return foldersize;
    }

    /**
     * Feeds the file to the charset detector in 4096-byte chunks until it reaches end of file or
     * is confident, then returns the detected name. Detection failure and IOException both return
     * "UTF8", a name Java accepts as an alias of UTF-8.
     */
    public static String DetectCharSet(String filename) {
        FileInputStream fis = null;
        String encoding="UTF8";
        try {
            byte[] buf = new byte[4096];
            fis = new FileInputStream(filename);

            UniversalDetector detector = new UniversalDetector(null);

            int nread;
            // The read happens before isDone is checked, so once the detector is done one more
            // chunk may be read and ignored.
            while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }
            // dataEnd tells the detector the input is complete, so it can settle on a result from
            // what it has seen.
            detector.dataEnd();
            
            encoding = detector.getDetectedCharset();
            if (encoding != null) {
                JLogger.log.debug("DetectCharSet: " + encoding + " for: " + filename);
            }
            else
            {
                //detection failed -> try UTf8
                JLogger.log.debug("DetectCharSet failed. Try UTF8");
                encoding="UTF8";
            }

            detector.reset();
        } catch (IOException ex) {
            JLogger.log.error("### DetectCharSet IOException: " + filename);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                JLogger.log.error("### DetectCharSet IOException: " + filename);
            }
        }
        return encoding;
    }

    /**
     * Appends the absolute paths of files whose lowercased name ends with extension to filelist,
     * descending into subfolders only when recursive is true. Because the name is lowercased and
     * extension is not, extension must be lowercase to match, e.g. ".jpg" finds "A.JPG" but ".JPG"
     * finds nothing. With recursive false, folders take the extension test like files.
     */
    public static void ScanDirectoryForfiles(File directory, List filelist, String extension, boolean recursive) {

        File[] files = directory.listFiles();
        
        //no files in directory -> just return
        if( files == null || files.length<1)                        
            return;
        
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory() && recursive == true) {
                ScanDirectoryForfiles(files[i], filelist, extension, recursive);
            } else {
                //check extension
                if (files[i].getName().toLowerCase().endsWith(extension)) {
                    filelist.add(files[i].getAbsolutePath());
                }
            }
        }
    }

    /**
     * Returns the file's MD5 digest as 32 lowercase hex characters, or the string "ERROR" if the
     * algorithm is missing or the file cannot be read.
     */
    public static String getFileChecksum(TFile file) {
        try {
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");            
            TFileInputStream fis = new TFileInputStream(file);
            
            //Get the checksum
            byte[] byteArray = new byte[1024];
            int bytesCount = 0;

            while ((bytesCount = fis.read(byteArray)) != -1) {
                md5Digest.update(byteArray, 0, bytesCount);
            };

            fis.close();
            byte[] bytes = md5Digest.digest();
            
            //This bytes[] has bytes in decimal format;
            //Convert them to hex format
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps two with a leading
                // zero: byte 0x0a gives 266, "10a", then "0a"; byte -1 masks to 255, gives 511,
                // "1ff", then "ff".
                sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            JLogger.log.error("### Could not determine HASH: " + ex);
        } catch (FileNotFoundException ex) {
            JLogger.log.error("### Could not determine HASH: " + ex);
        } catch (IOException ex) {
            JLogger.log.error("### Could not determine HASH: " + ex);
        }         
        return "ERROR";
    }    
}
