/*
 * Keeps per-file settings (beauty level, filter name and product id) in data.xml under the app's
 * root directory. The file has a Data root with File elements keyed by a name attribute. Each
 * public read or write parses the whole file with SAXReader and finds the first matching File
 * element through an XPath variable; writes then save the whole document back pretty-printed.
 * ensureDataFile creates the directory and an empty Data file, and the save and read calls also
 * create that file when it is missing. The remaining helpers convert between MagicFilterType, its
 * stored name and a GPUImageFilter.
 */
package com.dorritix.xftool.util.transtool;

import com.drarilor.dwpanolib.vrlib.filters.gpuimage.GPUImageFilter;
import com.drarilor.dwpanolib.vrlib.filters.helper.MagicFilterType;
import com.drarilor.dwpanolib.vrlib.filters.magic.MagicBlackWhiteFilter;
import com.drarilor.dwpanolib.vrlib.filters.magic.MagicRomanceFilter;
import com.drarilor.dwpanolib.vrlib.filters.magic.MagicSketchFilter;

import app.media.GlobalHelper;
import app.media.util.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.jaxen.SimpleVariableContext;

public class FileDataManager {

    /**
     * Computed once when the class initialises, so GlobalHelper.rootDir must already hold its
     * value by then.
     */
    public static final String dataFilePath = GlobalHelper.rootDir + File.separator + "data.xml";

    /**
     * Created lazily by getInstance; the class keeps no other state, and every call re-reads the
     * file.
     */
    private static FileDataManager instance;

    public static FileDataManager getInstance() {
        if (instance == null)
            instance = new FileDataManager();

        return instance;
    }

    // Selects /Data/File entries whose name attribute equals fileName, passed as an XPath variable
    private List selectFileNodes(Node node, String fileName) {
        // A name such as a'b.mp4 matches literally, because the value never becomes part of the
        // expression text.
        XPath xpath = node.createXPath("/Data/File[@name=$name]");
        SimpleVariableContext variables = new SimpleVariableContext();
        variables.setVariableValue("name", fileName);
        xpath.setVariableContext(variables);
        // Returns an empty list when nothing matches, which lets callers test size().
        return xpath.selectNodes(node);
    }

    private Element findFileElement(Document document, String fileName) {
        List list = selectFileNodes(document, fileName);

        // Only the first match in document order is returned; any later duplicates are ignored.
        if (list.size() > 0)
            return (Element)list.get(0);
        else
            return null;
    }

    /**
     * Rewrites the whole file. Returns false when it can't be written; the file is closed either
     * way.
     */
    private boolean saveDocument(Document document) {
        Logger.debug("XFTransDataTool", "saveDataFile()");

        try (FileWriter out = new FileWriter(new File(dataFilePath))) {
            OutputFormat format = OutputFormat.createPrettyPrint();

            XMLWriter writer = new XMLWriter(out, format);

            writer.write(document);

            // Closing the XMLWriter flushes its buffered output before the method returns true.
            writer.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private void createDataFile() {
        // Builds a document holding only an empty Data root; the save result is ignored.
        Document document = DocumentHelper.createDocument();

        document.addElement("Data");

        saveDocument(document);
    }

    /**
     * Creates the directory and, only when it had to be made, writes a fresh data file into it.
     */
    private void checkDir(String dirPath) {
        File dir = new File(dirPath);

        if (dirPath == null) {
            Logger.debug("XFTransDataTool", "checkDir() filePath == null!");
        }

        if (!dir.exists()) {
            if (dir.mkdirs()) {
                Logger.debug("XFTransDataTool", dirPath + " (create success)");
                // Writing data.xml right after mkdirs means a new directory starts with a valid,
                // empty Data file.
                createDataFile();
            } else {
                Logger.error("XFTransDataTool", dirPath + " (create fail)");
            }

        } else {
            Logger.debug("XFTransDataTool", dirPath + " (has been created)");
        }
    }

    /**
     * Maps the four known types to their names; any other type, including null, is stored as NONE.
     */
    public String filterTypeToString(MagicFilterType filterType) {
        if (filterType == MagicFilterType.NONE) {
            return "NONE";
        } else if (filterType == MagicFilterType.BLACKWHITE) {
            return "BLACKWHITE";
        } else if (filterType == MagicFilterType.SKETCH) {
            return "SKETCH";
        } else if (filterType == MagicFilterType.ROMANCE) {
            return  "ROMANCE";
        } else {
            return "NONE";
        }
    }

    /**
     * Returns false when the file can't be parsed or holds no entry for fileName, and otherwise
     * the result of saving. Unlike the save and read calls, it doesn't create a missing file
     * first.
     */
    public boolean deleteFileData(String fileName) {

        Logger.debug("XFTransDataTool", "deleteFileExt() fileName=" + fileName );

        SAXReader reader = new SAXReader();
        try {
            File file = new File(dataFilePath);

            Document document = reader.read(file);

            Element element = findFileElement(document, fileName);
            if (element == null) {
                Logger.error("XFTransDataTool", "deleteFileExt() fileName=" + fileName + "  not found!" );
                return false;
            }

            Element root = document.getRootElement();
            // A /Data/File match is always a direct child of the root, so removing it from the
            // root works.
            root.remove(element);

            if (document != null)
                return saveDocument(document);

            return true;
        } catch (DocumentException ex) {
            Logger.error("XFTransDataTool", "deleteFileExt() error");
            ex.printStackTrace();
            return false;
        }

    }

    /**
     * Adds a File element when none matches and otherwise updates the existing one. On update the
     * pid attribute keeps the value it was first stored with.
     */
    public boolean saveFileData(String fileName, int beautylevel, MagicFilterType filterType, int pid) {

        Logger.debug("XFTransDataTool", "saveDatas() fileName=" + fileName +
                                                 " beautyLevel:" + beautylevel +
                                                 " filterType:" + filterTypeToString(filterType) +
                                                 " pid:" + pid);

        SAXReader reader = new SAXReader();
        try {
            File file = new File(dataFilePath);
            // Creating the file first lets reader.read succeed on first use; if that save failed,
            // read throws and false is returned.
            if (!file.exists())
                createDataFile();

            Document document = reader.read(file);

            // Lookup here uses the exact name; the .lmp4 and .ljpg fallback of getFileExt doesn't
            // apply to saving.
            Element element = findFileElement(document, fileName);
            if (element == null) {
                Element newElem = document.getRootElement();
                Element file1 = newElem.addElement("File");

                file1.addAttribute("name", fileName);
                // Numbers are stored as decimal text, so beauty level 3 becomes beauty="3". The
                // filter goes under the attribute name filer, which getFileExt reads back.
                file1.addAttribute("beauty", "" + beautylevel);
                file1.addAttribute("filer", filterTypeToString(filterType));
                file1.addAttribute("pid", "" + pid);

            } else {
                element.setAttributeValue("beauty", "" + beautylevel);
                element.setAttributeValue("filer", filterTypeToString(filterType));
            }

            if (document != null)
                return saveDocument(document);

            return true;
        } catch (DocumentException ex) {
            Logger.error("XFTransDataTool", "saveFileDatas() error");
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when the file can't be parsed or no entry matches; otherwise it returns a
     * FileExtInfo carrying the name that was asked for.
     */
    public FileExtInfo getFileExt(String fileName) {

        Logger.debug("XFTransDataTool", "getFileExtByFileName() - fileName:" + fileName );

        FileExtInfo ext = null;

        SAXReader reader = new SAXReader();
        try {
            File file = new File(dataFilePath);
            if (!file.exists())
                createDataFile();

            Document document = reader.read(file);

            // The first lookup uses the name exactly as given.
            List list = selectFileNodes(document, fileName);

            Logger.print("getFileExtByFileName list:" + ((list == null) ? "true" : "false") + "  size:" + list.size());

            // Falls back to the plain extension: clip.lmp4 with no entry of its own uses the entry
            // for clip.mp4, and photo.ljpg uses the one for photo.jpg.
            if (list.size() == 0) {
                if (fileName.toLowerCase().endsWith(".lmp4")) {
                    list = selectFileNodes(document, fileName.replace(".lmp4", ".mp4"));
                } else if (fileName.toLowerCase().endsWith(".ljpg")) {
                    list = selectFileNodes(document, fileName.replace(".ljpg", ".jpg"));
                }
            }

            if (list.size() > 0) {
                Logger.print("list.size > 0");
                Element element = (Element)list.get(0);
                // The beauty attribute must hold an integer; a missing or non-numeric value throws
                // NumberFormatException out of this method.
                int beauty = Integer.parseInt(element.attributeValue("beauty"));
                String filer = element.attributeValue("filer");
                String pidStr = element.attributeValue("pid");
                // A pid attribute that is missing or empty reads as 2, the same default that
                // AdManager.getPid uses.
                int pid = 2;
                if (pidStr != null && !pidStr.equals(""))
                    pid = Integer.parseInt(pidStr);
                // The result keeps the requested name, such as clip.lmp4, even when the clip.mp4
                // entry supplied the values.
                ext = new FileExtInfo(fileName, beauty, filer, pid);
            }

        } catch (DocumentException ex) {

            ex.printStackTrace();

        }

        return ext;
    }

    /**
     * Creates GlobalHelper.rootDir if needed and leaves an existing data.xml untouched.
     */
    public void ensureDataFile() {

        // 建立所需文件夹
        checkDir(GlobalHelper.rootDir);

        File file = new File(dataFilePath);
        if (file.exists()) {
            Logger.debug("XFTransDataTool", "DATA_FILE_PATH is exist");
        } else {
            try {
                // createNewFile makes an empty file, which isn't valid XML, so createDataFile
                // overwrites it with the Data root.
                if (file.createNewFile()) {
                    Logger.error("XFTransDataTool", "create DATA_FILE success!");
                    createDataFile();
                } else {
                    Logger.error("XFTransDataTool", "create DATA_FILE fail!");
                }
            } catch (IOException ex) {
                Logger.error("XFTransDataTool", "create DATA_FILE error!");
                ex.printStackTrace();
            }
        }
    }

    /**
     * The reverse of filterTypeToString: an unknown name gives NONE, and a null string makes the
     * switch throw NullPointerException.
     */
    public MagicFilterType stringToFilterType(String filerStr) {
        MagicFilterType type = MagicFilterType.NONE;

        switch (filerStr) {
            case "NONE":
                type = MagicFilterType.NONE;
                break;

            case "BLACKWHITE":
                type = MagicFilterType.BLACKWHITE;
                break;

            case "SKETCH":
                type = MagicFilterType.SKETCH;
                break;

            case "ROMANCE":
                type = MagicFilterType.ROMANCE;
                break;
        }

        return type;
    }

    /**
     * Returns null for NONE and for any unknown name; null stands for no filter.
     */
    public GPUImageFilter createFilter(String filterStr) {
        GPUImageFilter filter = null;

        switch (filterStr) {

            case "BLACKWHITE":
                filter = new MagicBlackWhiteFilter();
                break;

            case "SKETCH":
                filter = new MagicSketchFilter();
                break;

            case "ROMANCE":
                filter = new MagicRomanceFilter();
                break;

            case "NONE":

            default:
                break;
        }

        return filter;
    }

    /**
     * Gives the same result as stringToFilterType for every input, null included.
     */
    public MagicFilterType parseFilterType(String filterStr) {
        MagicFilterType filterType = MagicFilterType.NONE;

        switch (filterStr) {

            case "BLACKWHITE":
                filterType = MagicFilterType.BLACKWHITE;
                break;

            case "SKETCH":
                filterType = MagicFilterType.SKETCH;
                break;

            case "ROMANCE":
                filterType = MagicFilterType.ROMANCE;
                break;

            case "NONE":

            default:
                break;
        }

        return filterType;
    }


}
