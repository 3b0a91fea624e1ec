/*
 * Stores one download as a Sugar ORM record, with status holding the numeric codes that
 * DownloadStatus labels. The static helpers load every row whose tag matches the given object's
 * tag and then change, save or delete each row. This way a detached copy edited elsewhere reaches
 * the database through saveData. removeData and renameData also act on the file at path.
 * getDownloading and getCompleted select rows by status, and init turns rows left downloading (3)
 * into paused (4).
 */
package com.evdetra.browser.sugar_model;

import android.text.TextUtils;

import com.orm.SugarRecord;
import com.evdetra.browser.service.DownloadStatus;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class DownloadData extends SugarRecord implements Serializable
{


    // 唯一标识一条下载记录
    private String tag;

    private String name;

    private String path;

    private String url;

    // 下载进度
    private int progress = 0;

    /**
     * Expected as "downloaded/total"; getTotalSize reads the part after the first slash, e.g.
     * "2MB/10MB" gives "10MB".
     */
    private String downloadPerSize = "";

    /**
     * Starts at 1, the connecting code, so new records count as downloading in getDownloading.
     */
    private int status = 1;

    private double speed = 0.0;


    public DownloadData()
    {

    }

    public DownloadData(String name, String path, String url)
    {
        // The tag-based helpers find this download's row by this millisecond timestamp string.
        this.tag = String.valueOf(System.currentTimeMillis());
        this.name = name;
        this.path = path;
        this.url = url;

    }


    /**
     * Copies every field but the record id, so the receiving row keeps its identity, which
     * saveData relies on; name comes through getName, so a URL-encoded name is copied decoded.
     */
    public void set(DownloadData data)
    {
        this.tag = data.getTag();
        this.name = data.getName();
        this.path = data.getPath();
        this.url = data.getUrl();
        this.progress = data.getProgress();
        this.downloadPerSize = data.getDownloadPerSize();
        this.status = data.getStatus();
        this.speed = data.getSpeed();
    }

    public String getTag()
    {
        return tag;
    }

    public String getName()
    {
        String result = name;

        try
        {
            // Names may be stored URL-encoded: "my%20app+1.apk" reads as "my app 1.apk"; a name
            // that is not ("50% off.txt") reads as stored. A null name throws
            // NullPointerException, which is not caught.
            result = URLDecoder.decode(name, "UTF-8");
        }
        catch (UnsupportedEncodingException | IllegalArgumentException e)
        {

        }

        return result;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public int getProgress()
    {
        return progress;
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
    }

    public String getDownloadPerSize()
    {
        return downloadPerSize;
    }

    public void setDownloadPerSize(String downloadPerSize)
    {
        this.downloadPerSize = downloadPerSize;
    }

    public double getSpeed()
    {
        return speed;
    }

    public void setSpeed(double speed)
    {
        this.speed = speed;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public String getTotalSize()
    {
        if (TextUtils.isEmpty(downloadPerSize))
        {
            return "UNKNOWN";
        }

        String[] array = downloadPerSize.split("/");

        // With no slash, e.g. "2MB", there is no second part and the result is UNKNOWN.
        return array.length > 1 ? array[1] : "UNKNOWN";
    }

    /**
     * Uppercase labels for display; code 2 gives an empty string, and 7 or any other code gives
     * UNKNOWN.
     */
    public String getStatusString()
    {
        String text = "UNKNOWN";

        switch (status)
        {
            case 0:

                text = "NOT DOWNLOAD";
                break;

            case 1:

                text = "CONNECTING";
                break;

            case 5:

                text = "DOWNLOAD ERROR";
                break;

            case 3:

                text = "DOWNLOADING";
                break;

            case 4:

                text = "PAUSED";
                break;

            case 6:

                text = "COMPLETE";
                break;

            case 2:

                text = "";
                break;
        }

        return text;
    }


    /**
     * Directory part of path: "/sdcard/a.apk" gives "/sdcard". A null path throws in the File
     * constructor and the catch leaves UNKNOWN; a path with no parent gives null.
     */
    public String getSavedPath()
    {
        String text = "UNKNOWN";
        try
        {
            File file = new File(path);
            text = file.getParent();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return text;
    }

    public static void removeData(DownloadData data)
    {
        // Every row with this tag loses its file first and then its record.
        final List<DownloadData> tempList = find(DownloadData.class, "tag=?", String.valueOf(data.getTag()));

        for(DownloadData item : tempList)
        {
            deleteFile(item.getPath());
            item.delete();
        }
    }

    public static void renameData(DownloadData original, String newName)
    {
        final List<DownloadData> tempList = find(DownloadData.class, "tag=?", String.valueOf(original.getTag()));

        for(DownloadData item : tempList)
        {
            String newPath = renameFile(item.getPath(), newName);

            // renameFile returns empty when the file was not renamed; the loop then stops, and
            // records already handled keep the new name.
            if (TextUtils.isEmpty(newPath))
            {
                break;
            }

            item.setName(newName);
            item.setPath(newPath);
            item.save();
        }
    }



    /**
     * Writes data's fields into each stored row with the same tag; when no row has that tag
     * nothing is saved, so a new download must be saved once on its own first.
     */
    public static void saveData(DownloadData data)
    {
        final List<DownloadData> tempList = find(DownloadData.class, "tag=?", String.valueOf(data.getTag()));

        for(DownloadData item : tempList)
        {
            item.set(data);

            item.save();
        }
    }


    /**
     * Codes 1, 3, 4 and 5 (connecting, downloading, paused, download error), newest id first.
     */
    public static List<DownloadData> getDownloading()
    {
        return find(
                DownloadData.class,
                "status=? or status=? or status=? or status=?",
                new String[]
                        {
                                String.valueOf(1),
                                String.valueOf(3),
                                String.valueOf(4),
                                String.valueOf(5)
                        },
                null,
                "id DESC",
                null);
    }

    /**
     * Completed rows (code 6) only, in the database's default order.
     */
    public static List<DownloadData> getCompleted()
    {
        return find(
                DownloadData.class,
                "status=?",
                String.valueOf(6));
    }

    @Override
    public String toString()
    {
        String result = "";
        result += "id=" + getId() + ",\n";
        result += "name=" + getName() + ",\n";
        result += "path=" + getPath() + ",\n";
        result += "url=" + getUrl() + ",\n";
        // Uses DownloadStatus labels, not getStatusString.
        result += "status=" + DownloadStatus.getStatusText(getStatus());

        return result;
    }

    /**
     * Each row still marked downloading (3) becomes paused (4); any failure is printed and
     * swallowed, so the caller cannot tell whether it ran.
     */
    public static void init()
    {
        try
        {
            final List<DownloadData> tempList = find(DownloadData.class, "status=?", String.valueOf(3));

            for(DownloadData item : tempList)
            {
                item.setStatus(4);
                item.save();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The argument is a file path; a missing file is skipped, and the result of delete is ignored.
     */
    public static void deleteFile(String name)
    {
        File file = new File(name);

        try
        {
            if (file.exists())
            {
                file.delete();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String renameFile(String oldPath, String newName)
    {
        // Keeps the directory and swaps the file name: "/sdcard/a.apk" with "b.apk" gives
        // "/sdcard/b.apk". Empty when renameTo fails or an exception is caught.
        String newPath = "";

        try
        {
            File oldFile = new File(oldPath);
            String parentPath = oldFile.getParent();
            String oldName = oldFile.getName();

            // Rebuilt from parent and name, so it names the same file as oldPath; a bare name with
            // no directory gives a null parent, and the file then resolves against the working
            // directory.
            File sourceFile = new File(parentPath ,oldName);
            File newFile = new File(parentPath, newName);
            if (sourceFile.renameTo(newFile)) {
                newPath = newFile.getAbsolutePath();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return newPath;
    }


}
