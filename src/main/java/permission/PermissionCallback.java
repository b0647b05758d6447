package permission;

/**
 * Called when the user confirms the permission explanation.
 */
public interface PermissionCallback {

    void onConfirm();
}
