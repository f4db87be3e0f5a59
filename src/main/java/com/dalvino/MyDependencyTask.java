package com.dalvino;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.gradle.api.Project;
import org.gradle.api.artifacts.Configuration;
import org.gradle.api.artifacts.ModuleVersionIdentifier;
import org.gradle.api.artifacts.result.DependencyResult;
import org.gradle.api.artifacts.result.ResolvedDependencyResult;
import org.gradle.api.tasks.diagnostics.DependencyReportTask;

public class MyDependencyTask extends DependencyReportTask{

    private static final ArrayList<String> RELEVANT_CONFIGURATIONS = new ArrayList<String>(
        Arrays.asList("compile", "testCompile","android","androidTestCompile"));

    private Set<String> depCoordinates = new HashSet<String>();


    // Returns the set of known dependencies
    public Set<String> getDependencies() {
        // This returns the live field, so callers see later additions made by generate.
        return this.depCoordinates;
    }


    // Collects the group:name:version coordinates of all components
    // resolved in the relevant configurations into depCoordinates
    public void generate(Project project) throws IOException {

        // Configurations are ordered by name so they are visited in a stable order. A comparator
        // result of 0 makes the TreeSet keep only the first configuration of any given name.
        SortedSet<Configuration> sortedConfigurations = new TreeSet<>(
            new Comparator<Configuration>() {
                @Override
                public int compare(Configuration conf1, Configuration conf2) {
                    return conf1.getName().compareTo(conf2.getName());
                }
            });
        sortedConfigurations.addAll(this.getconf());

        for (Configuration configuration: sortedConfigurations) {

            // Names must match an entry exactly, including case. Every other configuration is
            // skipped without being resolved.
            if (!RELEVANT_CONFIGURATIONS.contains(configuration.getName())) {
                continue;
            }

            configuration.getIncoming().getResolutionResult().getAllComponents().forEach(resolvedComponentResult -> {
                ModuleVersionIdentifier moduleVersion = resolvedComponentResult.getModuleVersion();
                String coords = moduleVersion.getGroup() + ":" + moduleVersion.getName() + ":"
                        + moduleVersion.getVersion();
                // The set drops duplicate coordinates, so a module found in several configurations
                // is stored once. Repeated calls to generate keep adding to the same set.
                this.depCoordinates.add(coords);
            });
        }
    }


    public Set<Configuration> getconf(){
        // fall back to the task configurations when getConfigurations() yields null
        if ( this.getConfigurations() == null){
            return this.getTaskConfigurations();
        }
        return this.getConfigurations();
    }




    // Returns the given DependencyResult together with all results
    // reached recursively through the dependencies of the component it resolved to.
    public Set<DependencyResult> getAll(DependencyResult dependencyResult) {
        Set<DependencyResult> all = new HashSet<DependencyResult>();
        all.add(dependencyResult);
        // With no dependencies, or when unresolved, the result holds only the given DependencyResult.
        if (dependencyResult instanceof ResolvedDependencyResult) {
            for (DependencyResult child : ((ResolvedDependencyResult) dependencyResult).getSelected().getDependencies()) {
                all.addAll(getAll(child));
            }
        }
        return all;
    }


}
