/*
 * Maps permission names, plus the download-complete broadcast action, to a fixed Chinese title and
 * description shown in the permission dialog. infoFor checks each known string in turn and returns
 * a new instance on every match, or null when nothing matches. infoList applies it to each entry
 * of a list and drops the unmatched ones, keeping the input order.
 */
package permission;

import android.Manifest;
import android.app.DownloadManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionInfo {
    public String title;
    public String description;

    public static PermissionInfo infoFor(String permission) {

        PermissionInfo info = new PermissionInfo();
        // Calling equals on the constant lets a null permission fall through to the null result
        // instead of throwing.
        if (Manifest.permission.CALL_PHONE.equals(permission)) {
            info.title = "拨打电话";
            info.description = "App用于小号呼出";
            return info;
        } else if (Manifest.permission.READ_CONTACTS.equals(permission)) {
            info.title = "访问通话记录";
            info.description = "App用于完善通话信息";
            return info;
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            info.title = "存储写入";
            info.description = "App用于保存用户信息";
            return info;
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            info.title = "存储读取";
            info.description = "App用于读取用户信息";
            return info;
        } else if (Manifest.permission.CAMERA.equals(permission)) {
            info.title = "照相和录像";
            info.description = "App用于通过拍照、录像获取用户实名登记信息";
            return info;
        } else if (Manifest.permission.SEND_SMS.equals(permission)) {
            info.title = "发送短信";
            info.description = "App用于小号发送短信";
            return info;
        } else if (Manifest.permission.READ_SMS.equals(permission)) {
            info.title = "读取短信";
            info.description = "App用于小号展示接收短信";
            return info;
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            info.title = "获取设备信息";
            info.description = "App用于判断是否多张SIM卡，并提供支持";
            return info;
        } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(permission)) {
            info.title = "下载完成后提醒";
            info.description = "为了及时提醒您安装已下载的新版本，需要获取“下载完成”通知权限。您可在系统设置中随时关闭此权限";
            return info;

        }
        // Unknown strings, including null, end here.
        return null;
    }


    public static List<PermissionInfo> infoList(List<String> permissions) {
        List<PermissionInfo> infoList = new ArrayList<>();
        // Null or empty input yields an empty mutable list, never null.
        if (permissions == null || permissions.size() == 0) {
            return infoList;
        }
        for (String s : permissions) {
            PermissionInfo info = infoFor(s);
            // For example, [CAMERA, "x", SEND_SMS] gives two entries, camera then SMS; duplicates
            // in the input give duplicate rows.
            if (info != null) {
                infoList.add(info);
            }
        }
        return infoList;
    }
}
