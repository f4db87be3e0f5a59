/*
 * Holds a Java project's build settings: artifact coordinates, main and test source directories,
 * repositories, dependencies and compiler options. These are mutable fields with plain getters and
 * setters for Jackson binding, and unset fields are left out when serializing. The getEffective*
 * methods build derived views from the raw fields each time they are called. Those views are
 * marked @JsonIgnore, so they never appear in serialized output.
 */
package com.dalvino;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * With NON_NULL, a config that sets only sourceDirectory serializes without a sourceDirectories
 * key.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class JavaConfig {
    // global artifact information
    private String artifactId;
    private String groupId;
    private String version;

    // single and multiple source directories are both kept; see getEffective* methods
    private String sourceDirectory;
    /**
     * Either this field or sourceDirectory may be null; the effective view treats null as empty
     * and merges the two.
     */
    private Collection<String> sourceDirectories;

    private String testSourceDirectory;
    private Collection<String> testSourceDirectories;

    private List<RepositoryInfo> repositories;
    private List<DependencyInfo> dependencies;

    private List<CompilerOption> compilerOptions;

    /**
     * Returns the stored collection itself, so a caller that changes it changes this config.
     */
    public Collection<String> getSourceDirectories() {
        return sourceDirectories;
    }

    public void setSourceDirectories(Collection<String> sourceDirectories) {
        this.sourceDirectories = sourceDirectories;
    }

    public String getSourceDirectory() {
        return sourceDirectory;
    }

    public void setSourceDirectory(String sourceDirectory) {
        this.sourceDirectory = sourceDirectory;
    }

    /**
     * @return a collection of unique source directories
     */
    @JsonIgnore
    public Collection<String> getEffectiveSourceDirectories() {
        // A HashSet drops duplicates and does not keep order. For example, sourceDirectories
        // ["src", "lib"] plus sourceDirectory "src" gives two entries, "src" and "lib".
        Collection<String> result = new HashSet<>();

        if (sourceDirectories != null) {
            result.addAll(sourceDirectories);
        }

        if (sourceDirectory != null) {
            result.add(sourceDirectory);
        }

        return result;
    }

    public String getTestSourceDirectory() {
        return testSourceDirectory;
    }

    public void setTestSourceDirectory(String testSourceDirectory) {
        this.testSourceDirectory = testSourceDirectory;
    }

    public Collection<String> getTestSourceDirectories() {
        return testSourceDirectories;
    }

    public void setTestSourceDirectories(Collection<String> testSourceDirectories) {
        this.testSourceDirectories = testSourceDirectories;
    }

    /**
     * @return a collection of unique test source directories
     */
    @JsonIgnore
    public Collection<String> getEffectiveTestSourceDirectories() {
        // Merges the test directories the same way: if both fields are null, the result is an
        // empty set.
        Collection<String> result = new HashSet<>();

        if (testSourceDirectories != null) {
            result.addAll(testSourceDirectories);
        }

        if (testSourceDirectory != null) {
            result.add(testSourceDirectory);
        }

        return result;
    }

    public List<RepositoryInfo> getRepositories() {
        return repositories;
    }

    public void setRepositories(List<RepositoryInfo> repositories) {
        this.repositories = repositories;
    }

    /**
     * @return repositories ignoring those whose URL starts with "file:"
     */
    @JsonIgnore
    public Collection<RepositoryInfo> getEffectiveRepositories() {
        // A null repositories field becomes an empty stream, so the result is an empty list rather
        // than null. Each repository needs a non-null URL, or startsWith throws a
        // NullPointerException. The prefix check is case-sensitive: "file:/repo" is dropped, while
        // "FILE:/repo" and "https:..." are kept. A new LinkedList is built on every call, so
        // changing the result leaves the field untouched.
        return  // ensure we have an iterable, even if the field is null
               Optional.ofNullable(repositories).orElseGet(Collections::emptyList)
                       // exclude filesystem references
                       .stream().filter(r -> !r.getUrl().startsWith("file:"))
                       // and collect into a modifiable list
                       .collect(Collectors.toCollection(LinkedList::new));
    }

    public List<DependencyInfo> getDependencies() {
        return dependencies;
    }

    public void setDependencies(List<DependencyInfo> dependencies) {
        this.dependencies = dependencies;
    }

    public List<CompilerOption> getCompilerOptions() {
        return compilerOptions;
    }

    public void setCompilerOptions(List<CompilerOption> compilerOptions) {
        this.compilerOptions = compilerOptions;
    }

    /**
     * Unlike the List overload, this overload drops null elements and stores a new ArrayList.
     * Calling it with no arguments stores an empty list, not null. Passing a null array makes
     * Arrays.stream throw.
     */
    public void setCompilerOptions(CompilerOption... compilerOptions) {
        this.compilerOptions = Arrays.stream(compilerOptions)
                .filter(Objects::nonNull)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
