/*
 * Stand-in for the Kingdee Cosmic platform (kd.bos): permissions. A user's roles are rows of the stand-in entity
 * "perm_userrole" (user, role) that the host stores.
 */
package kd.bos.servicehelper.permission;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class PermissionServiceHelper {

    public static Set<String> getRolesByUser(long userId) {
        Set<String> roles = new HashSet<>();
        for (DynamicObject row : MemoryStore.query("perm_userrole", new QFilter("user", "=", userId).toArray())) {
            roles.add(row.getString("role"));
        }
        return roles;
    }
}
