/*
 * Mutable holder for four dependency coordinates, filled through setters one field at a time.
 */
package com.dalvino;

/**
 * Every field starts null and stays so until its setter runs, and each setter stores any value,
 * including null or empty, without checks.
 */
public class DependencyInfo {
    private String groupId;
    private String artifactId;
    private String version;
    private String scope;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
