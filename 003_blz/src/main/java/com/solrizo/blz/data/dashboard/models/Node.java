/*
 * A node built with a name and an order. Its display name, group list and leaders list are set
 * afterwards. The getters return the stored lists themselves, so callers share them with this
 * object.
 */
package com.solrizo.blz.data.dashboard.models;

import org.bson.Document;

import java.util.List;

public class Node {
    public String name;
    public String display_name;
    public Double order;
    /**
     * Private, unlike name and order; stays null until setGroup is called.
     */
    private List<String> group;
    private List<Document> leaders;


    public Node(String nodeName, Double nodeOrder) {
        name = nodeName;
        order = nodeOrder;
    }

    public String getDisplayName() {
        return display_name;
    }

    public List<String> getGroup() {
        return group;
    }

    public void setGroup(List<String> group) {
        this.group = group;
    }

    public void setDisplayName(String displayName) {
        this.display_name = displayName;
    }

    public List<Document> getLeaders() {
        return leaders;
    }

    public void setLeaders(List<Document> leaders) {
        this.leaders = leaders;
    }
}
