/*
 * Wraps a group together with the label that the privilege list holds for its name, looked up once
 * at construction. Report printing branches on hasGroupLabel(). toString() shows a fixed text for
 * the everyone group, the name plus a suffix when a label exists, and otherwise the bare name.
 */
package app.install.report;

import app.browser.config.User;
import app.ftp.job.FtpPrivilegeList;

import py3d.app.StringResources;

public class GroupSetupSelection {

    private User group;

    private String groupLabel = null;


    public GroupSetupSelection(FtpPrivilegeList map, User group) {
        this.group = group;
        // A null result is the case that hasGroupLabel() and toString() treat as having no label.
        groupLabel = map.findLabel(group.getName());
    }


    public boolean isFixed() {
        return group.isEveryone();
    }


    public boolean hasGroupLabel() {
        if (groupLabel != null) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public String toString() {
        if (group.isEveryone()) {
            return StringResources.getText("ppt.GroupSetupSelection.0");
        } else if (groupLabel != null) {
            return group.getName() + StringResources.getText("ppt.GroupSetupSelection.1");
        } else {
            return group.getName();
        }
    }


    public String getName() {
        return group.getName();
    }


    public String getDescription() {
        return group.getPassword();
    }


    public String getGroupLabel() {
        return groupLabel;
    }

}
