package com.albelio.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Properties文件操作工具类
 */
public class PropertiesUtil {

    /**
     * Resolved once at class load from the context class loader; if the resource is absent,
     * getResource returns null and class initialization fails. URI.getPath turns the URL-encoded
     * characters back into plain ones so the path can be opened as a file.
     */
    private static final String DEFAULT_SYSTEM_PROPERTIES_FILE_PATH = URI.create(Thread.currentThread().getContextClassLoader()
            .getResource("config/config.properties").getPath()).getPath();

    public static void main(String[] args) {
        System.out.println(DEFAULT_SYSTEM_PROPERTIES_FILE_PATH);
        // Running this entry point rewrites the default config file, adding or replacing key
        // "abc".
        writeSystemProperties("abc", "111", "2");
    }

    /**
     * 读取默认系统路径下的配置文件
     * 
     * @param key
     * @return
     */
    public static String readSystemProperties(String key) {
        return readProperties(DEFAULT_SYSTEM_PROPERTIES_FILE_PATH, key);
    }

    /**
     * 写入到默认系统路径下的配置文件
     * 
     * @param key
     * @param value
     */
    public static void writeSystemProperties(String key, String value, String comments) {
        writeProperties(DEFAULT_SYSTEM_PROPERTIES_FILE_PATH, key, value, comments);
    }

    /**
     * 读取默认系统路径下的配置文件
     * 
     * @return
     */
    public static Map<String, String> readSystemPropertiesAll() {
        return readPropertiesAll(DEFAULT_SYSTEM_PROPERTIES_FILE_PATH);
    }

    /**
     * 读取其他路径下的配置文件
     * 
     * @param filePath
     * @param key
     * @return
     */
    public static String readProperties(String filePath, String key) {
        // Returns null both when the key is absent and when the file cannot be read; the two cases
        // are indistinguishable to the caller.
        String value = null;
        File file = new File(filePath);
        Properties props = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            props.load(fis);
            value = props.getProperty(key);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * 读取其他路径下的配置文件
     * 
     * @param filePath
     * @return
     */
    public static Map<String, String> readPropertiesAll(String filePath) {
        // Stays null if the file cannot be opened or parsed, so callers must handle null as well
        // as an empty map.
        Map<String, String> value = null;
        File file = new File(filePath);
        Properties props = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            props.load(fis);
            Enumeration<?> en = props.propertyNames();
            value = new HashMap<>();
            while (en.hasMoreElements()) {
                // The cast holds for entries loaded from a stream, since Properties.load produces
                // only String keys.
                String keyTmp = (String) en.nextElement();
                String valueTmp = props.getProperty(keyTmp);
                value.put(keyTmp, valueTmp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * 写入到其他路径下的配置文件
     * 
     * @param filePath
     * @param key
     * @param value
     */
    public static void writeProperties(String filePath, String key, String value, String comments) {
        File file = new File(filePath);
        Properties props = new Properties();
        FileOutputStream fos = null;
        try {
            // Existing entries are loaded first so that storing one key keeps all the others; a
            // missing file is created. The output stream is opened only after reading, because
            // opening it truncates the file.
            if (file.exists()) {
                try (FileInputStream in = new FileInputStream(file)) {
                    props.load(in);
                }
            }
            fos = new FileOutputStream(file);
            props.setProperty(key, value);
            // store rewrites the whole file with a timestamp header and the given comment line;
            // entry order and the file's original comments are not kept.
            props.store(fos, comments);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 写入到其他路径下的配置文件
     * 
     * @param filePath
     * @param map
     */
    public static void writePropertiesAll(String filePath, Map<String, String> map, String comments) {
        File file = new File(filePath);
        Properties props = new Properties();
        FileOutputStream fos = null;
        try {
            // Starts from an empty Properties, so the file ends up with exactly the map's entries
            // and every earlier key is dropped. A null value makes setProperty throw
            // NullPointerException, which this catch does not handle.
            for (Iterator<String> it = map.keySet().iterator(); it.hasNext();) {
                String key = it.next();
                String value = map.get(key);
                props.setProperty(key, value);
            }
            fos = new FileOutputStream(file);
            props.store(fos, comments);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
