/*
 * Collects parsed manifest entries by kind in separate lists. Activities, activity aliases and
 * receivers are held as ActivityCase, services and providers as BaseCase, and permissions as
 * PermissionCase. Action, category and permission names are kept as plain strings. Every add
 * method appends without checking for duplicates or null, and every getter returns the live list,
 * so callers can change the contents.
 */
package com.vivo.unionsdk.manifest;

import java.util.ArrayList;

public class ManifestRegistry {
    /**
     * Aliases share the ActivityCase type but are kept apart from activities; adding to one list
     * leaves the other unchanged.
     */
    private ArrayList<ActivityCase> activityAliases = new ArrayList<ActivityCase>();
    private ArrayList<ActivityCase> activities = new ArrayList<ActivityCase>();
    /**
     * Only the name strings are kept, with no link back to the component they came from.
     */
    private ArrayList<String> actionNames = new ArrayList<String>();
    private ArrayList<String> categoryNames = new ArrayList<String>();
    private ArrayList<BaseCase> services = new ArrayList<BaseCase>();
    /**
     * Independent of permissions, so adding a name does not add a PermissionCase, and the reverse
     * also holds.
     */
    private ArrayList<String> permissionNames = new ArrayList<String>();
    private ArrayList<PermissionCase> permissions = new ArrayList<PermissionCase>();
    /**
     * Receivers use ActivityCase, so they can carry intent filters the same way activities do.
     */
    private ArrayList<ActivityCase> receivers = new ArrayList<ActivityCase>();
    private ArrayList<BaseCase> providers = new ArrayList<BaseCase>();

    public ArrayList<BaseCase> getProviders() {
        return this.providers;
    }

    public ArrayList<ActivityCase> getActivities() {
        return this.activities;
    }

    /**
     * Appends as given, so the same name added twice appears twice.
     */
    public void addPermissionName(String name) {
        permissionNames.add(name);
    }

    public void addActivity(ActivityCase activity) {
        this.activities.add(activity);
    }

    public void addPermission(PermissionCase permission) {
        this.permissions.add(permission);
    }

    public void addService(BaseCase service) {
        services.add(service);
    }

    public ArrayList<ActivityCase> getActivityAliases() {
        return activityAliases;
    }

    public void addActionName(String name) {
        actionNames.add(name);
    }

    public void addActivityAlias(ActivityCase alias) {
        this.activityAliases.add(alias);
    }

    public void addProvider(BaseCase provider) {
        this.providers.add(provider);
    }

    public ArrayList<String> getPermissionNames() {
        return permissionNames;
    }

    public void addCategoryName(String name) {
        this.categoryNames.add(name);
    }

    public void addReceiver(ActivityCase receiver) {
        this.receivers.add(receiver);
    }


    public ArrayList<String> getActionNames() {
        return this.actionNames;
    }


    public ArrayList<BaseCase> getServices() {
        return services;
    }


    public ArrayList<ActivityCase> getReceivers() {
        return receivers;
    }


    public ArrayList<String> getCategoryNames() {
        return this.categoryNames;
    }


    public ArrayList<PermissionCase> getPermissions() {
        return this.permissions;
    }
}
