/*
 * Mutable role report that the game passes to WeltaNiaApi.onUpRole. It carries an event kind, a
 * gender and string fields for role, party, server, power and VIP level. WeltaNiaApi keeps the
 * last instance and returns it in onUpRoleFinished. BRUIChat reads its role and server ids to
 * build the chat URL.
 */
package com.weltania.android.bean;

/**
 * 角色信息.
 */
public class WeltaNiaRole {

    /**
     * unknown is listed first in both enums, so its ordinal is 0; the fields still start as null,
     * not as unknown.
     */
    public enum Event {unknown, online, create, levelUp, toParty, offline, other}

    public enum Gender {unknown, male, female}

    /**
     * Null until set; nothing in this class falls back to Event.unknown.
     */
    private Event roleEvent;
    private Gender gender;
    private String balance;
    /**
     * Kept as text, so no time unit or format is fixed here.
     */
    private String createTime;
    private String partyId;
    private String partyName;
    private String profession;
    private String reincarnation;
    /**
     * BRUIChat inserts roleId and serverId as written into its socket URL query.
     */
    private String roleId;
    private String roleLevel;
    private String roleName;
    /**
     * Power is text; no numeric range is checked.
     */
    private String rolePower;
    private String serverId;
    private String serverName;
    private String vipLevel;

    public Event getRoleEvent() {
        return roleEvent;
    }

    public void setRoleEvent(Event roleEvent) {
        this.roleEvent = roleEvent;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getReincarnation() {
        return reincarnation;
    }

    public void setReincarnation(String reincarnation) {
        this.reincarnation = reincarnation;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRolePower() {
        return rolePower;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
