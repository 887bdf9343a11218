/*
 * Static access point that asks an installed SystemFolderGetter for each kind of folder path and
 * by default creates the folder on disk before returning the path. setFolderFactory has to be
 * called before any getter, because the getter field starts null. Each getter passes its path
 * through createFolders, which returns the path unchanged whether or not creation succeeds.
 */
package com.ralriren.utils.folders;

import java.io.File;
import java.util.logging.Logger;

/**
 * Offers access to system folders for various types of content.
 * 
 */
public abstract class SystemFolder {
    private static SystemFolderGetter folderFactory = null;
    private static boolean createFolders = true;
    
    public static String getSavegameFolder(String application) {
        return createFolders(folderFactory.getSavegameFolder(application));
    }

    public static String getScreenshotFolder(String application) {
        return createFolders(folderFactory.getScreenshotFolder(application));
    }

    public static String getUserCreatedContentFolder(String application) {
        return createFolders(folderFactory.getUserCreatedContentFolder(application));
    }
    
    public static String getReplayFolder(String application) {
        return createFolders(folderFactory.getReplayFolder(application));
    }

    public static String getTempFolder(String application) {
        return createFolders(folderFactory.getTempFolder(application));
    }

    public static String getApplicationDataFolder(String application) {
        return createFolders(folderFactory.getApplicationDataFolder(application));
    }

    /**
     * Set the factory that returns the folders.
     *  
     * @param folderFactory
     */
    public static void setFolderFactory(SystemFolderGetter folderFactory) {
        SystemFolder.folderFactory = folderFactory;
    }

    /**
     * Whether to create the folders if they don't exist yet. True by default.
     *  
     * @param createFolders
     */
    public static void setCreateFolders(boolean createFolders) {
        SystemFolder.createFolders = createFolders;
    }
    
    /**
     * Skips null paths and existing folders; a failed mkdirs is only logged as severe, so callers
     * get the path even when the folder is missing.
     */
    private static String createFolders(String path) {
        if(createFolders && path != null) {
            File out = new File(path);
            if (!out.exists()) {               
                if(!out.mkdirs()) {
                    Logger.getLogger(SystemFolder.class.getCanonicalName()).severe("Could not create folder: " + path);
                }
            }
        }        
        return path;
    }
}
