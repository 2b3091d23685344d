/*
 * Describes one running process for display and for passing between components: title, icon, pid,
 * uid, memory use, importance and a checked flag. The context constructor first fills a static
 * table of launcher activities keyed by process name, then looks the process up there. A match
 * supplies the ApplicationInfo from which the label and icon are loaded; otherwise the process
 * name becomes the title and no icon is set. Parcelling writes and reads the fields in one fixed
 * order, with the package list preceded by its length.
 */
package com.task.killer.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.task.killer.utils.Formater;

import java.util.HashMap;
import java.util.List;

public class TaskInfo implements Parcelable {

    private String mTitle; // 任务标题
    private Drawable mIcon; // 任务图标
    private int mPid; // 任务PID
    private int mUid; // 进程UID
    private String mProcessName; // 任务的进程名
    /**
     * Filled by the first getMemoryUsageText call with a non-empty result and not recomputed
     * afterwards, even if setMemoryUsage changes the value.
     */
    private String mMemoryUsageText = "";
    private String[] mPkgList; // 该进称所在的包列表
    private int mImportance; // 任务的重要程度
    private long mMemoryUsage; // task 占用内存的大小
    private boolean isApplication = true;
    private float mRxRate;

    /**
     * Built by the first constructor call and reused by every later instance, so launcher apps
     * installed afterwards are not added.
     */
    private static HashMap<String, ResolveInfo> APPS_TABLE;

    /**
     * Starts true, so new tasks are selected by default.
     */
    private boolean isCheck = true;
    private ApplicationInfo mApplicationInfo;

    /**
     * Used by readFromParcel, which then sets the fields directly.
     */
    protected TaskInfo() {

    }

    public TaskInfo(Context context, String processName) {
        loadApps(context);

        // A process with no launcher activity in the table gets no ApplicationInfo and is marked
        // as not an application.
        ResolveInfo appResolve = APPS_TABLE.get(processName);
        if (null != appResolve && null != appResolve.activityInfo &&
                null != appResolve.activityInfo.applicationInfo) {
            mApplicationInfo = appResolve.activityInfo.applicationInfo;

            isApplication = true;
        } else {
            isApplication = false;
        }

        PackageManager pm = context.getPackageManager();

        // The icon and title both depend on mApplicationInfo, so they must be loaded after the
        // lookup above.
        loadIcon(pm);
        loadTitle(processName, pm);

        mProcessName = processName;
    }

    public void loadTitle(String processName, PackageManager pm) {
        if (null != mApplicationInfo) {
            mTitle = mApplicationInfo.loadLabel(pm).toString();
        } else {
            mTitle = processName;
        }
    }

    public void loadIcon(PackageManager pm) {
        if (null != mApplicationInfo) {
            mIcon = mApplicationInfo.loadIcon(pm);
        }
    }

    /**
     * Is system task?
     *
     * @return true if task is system task, else false.
     */
    public boolean isSystemTask() {
        // Checks the FLAG_SYSTEM bit; a process without ApplicationInfo counts as not a system
        // task.
        return mApplicationInfo != null &&
                ((mApplicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (null != obj && obj instanceof TaskInfo) {
            TaskInfo aTaskInfo = (TaskInfo) obj;
            // Two tasks count as equal when their process names match, whatever their pid, uid or
            // memory.
            return aTaskInfo.getProcessName().equals(getProcessName());
        }
        return false;
    }

    public boolean isGoodProcess() {
        // True exactly when a launcher lookup or a parcel supplied an ApplicationInfo.
        if (null != mApplicationInfo) {
            return true;
        } else {
            return false;
        }
    }

    private void loadApps(Context context) {
        // Returns early once the table exists, so only the first caller's package manager is
        // queried.
        if (null != APPS_TABLE) {
            return;
        }

        APPS_TABLE = new HashMap<String, ResolveInfo>();

        final PackageManager packageManager = context.getPackageManager();
        // MAIN together with LAUNCHER selects the activities that appear in the app launcher.
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);

        ResolveInfo info = null;
        final int size = apps.size();
        for (int i = 0; i < size; i++) {
            info = apps.get(i);

            if (null != info &&
                    null != info.activityInfo &&
                    !TextUtils.isEmpty(info.activityInfo.packageName)) {
                // 以进程名作为ResolveInfo索引
                String processName = info.activityInfo.processName;
                // Entries are keyed by process name even though the check above is on the package
                // name; if several launcher activities share a process, the last one returned
                // stays in the table.
                APPS_TABLE.put(processName, info);
            }
        }
    }

    /**
     * A package counts as persistent if its own ApplicationInfo has FLAG_PERSISTENT. Only when
     * that ApplicationInfo is null or lacks the flag does it check each activity's
     * ApplicationInfo, returning true at the first match. info.activities is filled only when the
     * PackageInfo was requested with activity data, so otherwise only the first check applies.
     */
    public static boolean isPersistentApp(PackageInfo info) {
        if (null != info) {
            if (null != info.applicationInfo &&
                    (info.applicationInfo.flags & ApplicationInfo.FLAG_PERSISTENT) == ApplicationInfo.FLAG_PERSISTENT) {
                return true;
            } else if (null != info.activities) {
                ActivityInfo[] ai = info.activities;
                for (int i = 0; i < ai.length; i++) {
                    ActivityInfo aai = ai[i];
                    if (null != aai &&
                            null != aai.applicationInfo &&
                            (aai.applicationInfo.flags & ApplicationInfo.FLAG_PERSISTENT) == ApplicationInfo.FLAG_PERSISTENT) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public int getPid() {
        return mPid;
    }

    public void setPid(int pid) {
        mPid = pid;
    }

    public boolean isCheck() {
        return this.isCheck;
    }

    public void setCheck(boolean enable) {
        this.isCheck = enable;
    }

    public String getProcessName() {
        return mProcessName;
    }

    public void setProcessName(String packageName) {
        mProcessName = packageName;
    }

    public boolean isApplication() {
        return isApplication;
    }

    public void setApplication(boolean isApplication) {
        this.isApplication = isApplication;
    }

    public int getImportance() {
        return mImportance;
    }

    public void setImportance(int importance) {
        mImportance = importance;
    }

    public long getMemoryUsage() {
        return mMemoryUsage;
    }

    public void setMemoryUsage(long memoryUsage) {
        mMemoryUsage = memoryUsage;
    }

    public String getMemoryUsageText(Context context) {
        // Formats the size once and reuses the cached text; the context only matters on that first
        // call.
        if (TextUtils.isEmpty(mMemoryUsageText)) {
            mMemoryUsageText = Formater.formatShortFileSize(context,
                    getMemoryUsage());
        }
        return mMemoryUsageText;
    }

    public String[] getPkgList() {
        return mPkgList;
    }

    public void setPkgList(String[] packageList) {
        mPkgList = packageList;
    }

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        this.mUid = uid;
    }

    public float getRxRate() {
        return mRxRate;
    }

    public void setRxRate(float rxRate) {
        this.mRxRate = rxRate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match readFromParcel: checked flag, title, ApplicationInfo, pid, uid,
        // process name, memory text, package list, importance, memory, application flag, rate. The
        // icon Drawable is not written, so a task rebuilt from a Parcel has no icon.
        dest.writeInt(isCheck ? 1 : 0);
        dest.writeString(mTitle);
        // Written as a nested Parcelable together with its class name, so a null ApplicationInfo
        // can also be written and read back.
        dest.writeParcelable(mApplicationInfo, flags);
        dest.writeInt(mPid);
        dest.writeInt(mUid);
        dest.writeString(mProcessName);
        dest.writeString(mMemoryUsageText);

        writeStringArrary(dest, mPkgList);

        dest.writeInt(mImportance);
        dest.writeLong(mMemoryUsage);
        dest.writeInt(isApplication ? 1 : 0);
        dest.writeFloat(mRxRate);
    }

    /**
     * Writes a length before the array; null and empty arrays both write only 0, so both come back
     * as null. For ["a","b"] it writes 2 and then the array, which Parcel stores with its own
     * length as well.
     */
    private static void writeStringArrary(Parcel dest, String[] stringArray) {
        if (stringArray == null) {
            dest.writeInt(0);
        } else if (stringArray.length == 0) {
            dest.writeInt(0);
        } else {
            dest.writeInt(stringArray.length);
            dest.writeStringArray(stringArray);
        }
    }

    private static String[] readStringArray(Parcel source) {
        String[] arrayString = null;
        int length = source.readInt();
        // Zero means no array follows; otherwise Parcel.readStringArray fills an array of that
        // size and expects its own stored length to match.
        if (length != 0) {
            arrayString = new String[length];
            source.readStringArray(arrayString);
        }
        return arrayString;
    }

    public static final Parcelable.Creator<TaskInfo> CREATOR = new Parcelable.Creator<TaskInfo>() {
        public TaskInfo createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        public TaskInfo[] newArray(int size) {
            return new TaskInfo[size];
        }
    };

    private static TaskInfo readFromParcel(Parcel source) {
        TaskInfo info = new TaskInfo();
        info.isCheck = source.readInt() != 0;
        info.mTitle = source.readString();
        // ApplicationInfo's class loader is used to resolve the stored Parcelable class by name.
        info.mApplicationInfo = source.readParcelable(ApplicationInfo.class
                .getClassLoader());
        info.mPid = source.readInt();
        info.mUid = source.readInt();
        info.mProcessName = source.readString();
        info.mMemoryUsageText = source.readString();
        info.mPkgList = readStringArray(source);
        info.mImportance = source.readInt();
        info.mMemoryUsage = source.readLong();
        info.isApplication = source.readInt() != 0;
        info.mRxRate = source.readFloat();
        return info;
    }

}
