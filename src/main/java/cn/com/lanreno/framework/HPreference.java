package cn.com.lanreno.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;

/**
 * Preference is maintained by this class.  Modules who want to maintain a 
 * set of user specific configuration can use it to store and retrieve them.
 */
public class HPreference
{
    
    public static HPreference getInstance()
    {
        if (instance == null)
            instance = new HPreference();
        return instance;
    }
    
    /**
     * Returns null if the key has never been stored.
     */
    public Object get(String key) { return prefs.get(key); }
    
    
    public void put(String key, Object value) 
    { 
        // Hashtable throws NullPointerException for a null key or a null value.
        prefs.put(key, value); 
    }
    
    /**
     * Any failure while loading, such as a missing or unreadable file or a class that does not
     * match, leaves an empty table, and nothing is reported.
     */
    private HPreference() 
    {
        try (FileInputStream fin = new FileInputStream(prefFile))
        {
            ObjectInputStream in = new ObjectInputStream(fin);
            prefs = (Hashtable<String, Object>)in.readObject();
            in.close();
        }
        catch (Exception e)
        {
            prefs = new Hashtable<String, Object>();
        }
    }
    
    /**
     * Changes reach the file only when this method runs. Every stored value must be Serializable;
     * if one is not, the write fails, the error is only printed and the file keeps the last
     * preferences written.
     */
    public void release()
    {
        // Written beside the file and moved over it only once complete.
        File tmpFile = new File(prefFile.getPath() + ".tmp");
        try
        {
            try (FileOutputStream fout = new FileOutputStream(tmpFile))
            {
                ObjectOutputStream out = new ObjectOutputStream(fout);
                out.writeObject(prefs);
                out.close();
            }
            Files.move(tmpFile.toPath(), prefFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException e)
        {
            tmpFile.delete();
            System.out.println(e);
        }
    }
    
    private static HPreference instance = null;
    private static final File prefFile = new File(System.getProperty("user.home"), "com.lanreno.imagesj.preferences");
    private Hashtable<String, Object> prefs = null;
}
