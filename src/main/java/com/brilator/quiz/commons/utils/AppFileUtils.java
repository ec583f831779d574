/*
 * Builds paths in named subfolders of the app's cache directory, creates those folders on demand,
 * lists and deletes their contents, and saves bitmaps as JPEG files. The path getters only join
 * strings, while the directory getters also create the folder. A path from
 * getImageCacheDIRFilePath therefore points into an existing folder only after getImageCacheDIR
 * has run. Each delete method removes its folder itself, and the next directory getter call
 * recreates it. Errors are printed or ignored rather than thrown, except in getImageCount.
 */
package com.brilator.quiz.commons.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.brilator.constant.AppConst;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class AppFileUtils
{

    /**
     * Returns everything after the last '/', so "media/q1/clip.mp3" gives "clip.mp3". A string
     * with no '/' comes back whole, because lastIndexOf gives -1 and plus one is 0. Any query text
     * after the name is kept.
     */
    public static String getFileNameFromUrl (String URLs)
    {
        String Path = URLs.substring (URLs.lastIndexOf ('/') + 1, URLs.length ());
        return Path;
    }

    public static String getCacheAudioFilePath(Context ctx,String fileName)
    {
        // Only builds the string; the audio folder is not created here.
        String path = ctx.getCacheDir().toString()
                + "/" + AppConst.FilePaths.AUDIO_FILE_CACHE_PATH + "/"+fileName;
        return path;
    }

    public static String getImageCacheDIRFilePath(Context ctx,String fileName)
    {
        String path = ctx.getCacheDir().toString()
                + "/" + AppConst.FilePaths.IMAGE_FILE_DIR_CACHE_PATH + "/"+fileName;
        return path;
    }


    public static String getVideoCacheDIRFilePath(Context ctx,String fileName)
    {
        String path = ctx.getCacheDir().toString()
                + "/" + AppConst.FilePaths.IMAGE_FILE_DIR_CACHE_VIDEO_PATH + "/"+fileName;
        return path;
    }


    public static File getImageCacheDIR(Context ctx)
    {
        File mfile = null;
        try {

            // mkdirs also creates missing parent folders. Its result is ignored, so the returned
            // File may name a folder that does not exist; null comes back only if building the
            // path throws.
            mfile = new File(ctx.getCacheDir().toString() + "/" + AppConst.FilePaths.IMAGE_FILE_DIR_CACHE_PATH);
            if (!mfile.exists()) {
                mfile.mkdirs();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return mfile;
    }

    public static File getProfileImageDIR(Context ctx)
    {
        File mfile = null;
        try {

            // Same create-on-demand steps as getImageCacheDIR, for the profile image folder.
            mfile = new File(ctx.getCacheDir().toString() + "/" + AppConst.FilePaths.IMAGE_FILE_DIR_CACHE_PROFILE_IMAGE_PATH);
            if (!mfile.exists()) {
                mfile.mkdirs();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return mfile;
    }

    public static File getVideoCacheDIR(Context ctx)
    {
        File mfile = null;
        try {

            // Same create-on-demand steps as getImageCacheDIR, for the video folder.
            mfile = new File(ctx.getCacheDir().toString() + "/" + AppConst.FilePaths.IMAGE_FILE_DIR_CACHE_VIDEO_PATH);
            if (!mfile.exists()) {
                mfile.mkdirs();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return mfile;
    }


    public static int getImageCount(Context ctx) throws FileNotFoundException
    {
        // Unlike getAvailableImage, a missing folder is reported by throwing
        // FileNotFoundException. The count includes every entry, subfolders too.
        File mfile = new File(ctx.getCacheDir().toString() + "/" + AppConst.FilePaths.IMAGE_FILE_DIR_CACHE_PATH);
        if (!mfile.exists())
        {
            throw new FileNotFoundException();
        }
        return mfile.listFiles().length;
    }

    public static File[] getAvailableImage(Context ctx) throws FileNotFoundException
    {
        try {
            File mfile = new File(
                    ctx.getCacheDir().toString() + "/" + AppConst.FilePaths.IMAGE_FILE_DIR_CACHE_PATH);

            // Null, not an empty array, is returned when the folder is absent or an exception is
            // caught, so callers must check for null.
            if (mfile.exists()) {
                return mfile.listFiles();
            }
        }catch (Exception e){
            e.printStackTrace();

        }
       return null;
    }


    public static void deleteImageFiles(Context ctx)
    {
        try {
            File dir = new File(ctx.getCacheDir().toString() + "/" + AppConst.FilePaths.IMAGE_FILE_DIR_CACHE_PATH);
            // Removes the folder as well as its files; any exception is swallowed, so the caller
            // gets no sign of failure.
            deleteDir(dir);
        }catch (Exception e)
        {

        }
    }


    public static void deleteProfileImageFiles(Context ctx)
    {
        try {
            File dir = new File(ctx.getCacheDir().toString() + "/" + AppConst.FilePaths.IMAGE_FILE_DIR_CACHE_PROFILE_IMAGE_PATH);
            deleteDir(dir);
        }catch (Exception e)
        {

        }
    }


    public static void deleteVideoFiles(Context ctx)
    {
        try {
            File dir = new File(ctx.getCacheDir().toString() + "/" + AppConst.FilePaths.IMAGE_FILE_DIR_CACHE_VIDEO_PATH);
            deleteDir(dir);
        }catch (Exception e)
        {

        }
    }

    public static void deleteAudioFiles(Context ctx)
    {
        try {
            File dir = new File(ctx.getCacheDir().toString() + "/" + AppConst.FilePaths.AUDIO_FILE_CACHE_PATH);
            deleteDir(dir);
        }catch (Exception e)
        {

        }
    }




    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. The first child that
     * cannot be deleted stops the walk and returns false, leaving later children and the folder in
     * place. A null or nonexistent path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }


    /**
     * Writes a JPEG at quality 100, replacing any existing file. The same File is returned whether
     * or not the write succeeded, and errors are only printed. A null bitmap (one that failed to
     * decode) leaves the file as it is.
     */
    public static File bitMapToFile(Bitmap bitMap,File fileLocation) {
        File file = fileLocation;
        try {
            // Opening the stream empties the file, so it is opened only with a bitmap to write.
            if (bitMap == null) return file;
            //create a new file and write the bitmap data to it

            OutputStream outputStream = new FileOutputStream(file);
            bitMap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream); //100-best quality
            outputStream.flush();
            outputStream.close();

        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return file;
    }

}
