// Stand-in for Bukkit's Permissible: something that has permissions and may be an operator.
package org.bukkit.permissions;

public interface Permissible {

    boolean hasPermission(String name);

    boolean isOp();

    void setOp(boolean value);
}
