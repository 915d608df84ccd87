package permission;

import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionMediator;
import com.permissionx.guolindev.PermissionX;

/**
 * 权限申请入口, 交给 PermissionX 处理
 */
public class PermissionRequester {

    public static PermissionMediator init(FragmentActivity activity) {
        return PermissionX.init(activity);
    }
}
