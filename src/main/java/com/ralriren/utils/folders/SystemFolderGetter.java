package com.ralriren.utils.folders;

/**
 * Interface for a class that gets the folder paths.
 *    
 */
public interface SystemFolderGetter {
    
    /**
     * Get a folder for savegames
     */
    public String getSavegameFolder(String application);

    /**
     * Get a folder for screenshots taken during the game
     */
    public String getScreenshotFolder(String application);
    
    /**
     * Get a folder for user created content like a level editor 
     */
    public String getUserCreatedContentFolder(String application);

    /**
     * Get a folder for replays
     */
    public String getReplayFolder(String application);
    
    /**
     * Get a temporary folder. You might want to delete all files in it when
     * the game or application starts
     */
    public String getTempFolder(String application);
    
    /**
     * Get a folder for application data like sounds, logos etc
     */
    public String getApplicationDataFolder(String application);

}
