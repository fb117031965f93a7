/*
 * Immutable holder for the player's server and role, which callers pass to onSubmitGameInfo and
 * exit; every value, the level included, is a string.
 */
package com.zenvoza.usdk.api;

public class GameInfo {
    /**
     * Any of the five may be null; nothing here checks them.
     */
    private final String serverId, serverName, roleId, roleName, roleLevel;

    public GameInfo(String serverId, String serverName, String roleId, String roleName, String roleLevel) {
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }

    public String getServerId() { return serverId; }

    public String getServerName() { return serverName; }

    public String getRoleId() { return roleId; }

    public String getRoldName() { return roleName; }

    public String getRoleLevel() { return roleLevel; }
}
