/*
 * Adds a `javaconfig` Gradle task that describes a Java project's layout and build inputs and
 * writes them to `javaconfig.json` in the project directory. It collects the project's
 * coordinates, main and test source directories, `-source`/`-target` options, remote Maven and Ivy
 * repositories, and resolved dependencies. These go into a `JavaConfig`, which Jackson serialises
 * as pretty-printed JSON. All this work happens only when the task runs, not when the plugin is
 * applied.
 */
package com.dalvino

import com.fasterxml.jackson.databind.ObjectMapper
import java.nio.file.Files
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.artifacts.ModuleVersionIdentifier
import org.gradle.api.artifacts.repositories.IvyArtifactRepository
import org.gradle.api.artifacts.repositories.MavenArtifactRepository
import org.gradle.api.tasks.SourceSet

class SourcegraphPlugin implements Plugin<Project> {
	/**
	 * Only configurations with exactly these names contribute dependencies; any others are
	 * skipped.
	 */
	private static final List<String> RELEVANT_CONFIGURATIONS =
		["compile", "testCompile",
		 "compileOnly", "testCompileOnly",
		 "android", "androidTest", // Android
		 "provided"
		]

	@Override
	void apply(Project project) {
		// Registering after evaluation means the build script's group, version, source sets and
		// repositories are already set when the task reads them.
		project.afterEvaluate { proj ->
			def javaconfigTask = proj.task("javaconfig")
			javaconfigTask.doLast {
				JavaConfig javaConfig = new JavaConfig()
				javaConfig.setArtifactId(proj.getName())
				javaConfig.setGroupId(proj.getGroup().toString())
				javaConfig.setVersion(proj.getVersion().toString())

				List<String> sourceDirs = new ArrayList<String>()
				List<String> testSourceDirs = new ArrayList<String>()
				proj.getProperties().get("sourceSets").each { def srcSet ->
					if (srcSet instanceof SourceSet) {
						def srcSetName = srcSet.getName()
						// Only the first source directory of each set is recorded, stored relative
						// to the project directory.
						def absSrcDir = srcSet.getAllJava().getSrcDirs()[0].toPath()
						def relSrcDir = proj.getProjectDir().toPath().relativize(absSrcDir)
						// Source sets named anything other than main, java or test are dropped.
						if (srcSetName == "main" || srcSetName == "java") {
							sourceDirs.add(relSrcDir.toString())
						} else if (srcSetName == "test") {
							testSourceDirs.add(relSrcDir.toString())
						}
					}
				}
				javaConfig.setSourceDirectories(sourceDirs)
				javaConfig.setTestSourceDirectories(testSourceDirs)

				String sourceVersion = proj.getProperties().get("sourceCompatibility")
				String targetVersion = proj.getProperties().get("targetCompatibility")

				CompilerOption sourceOption = null
				CompilerOption targetOption = null
				// When a compatibility property is absent, `null` is passed on for that option.
				if (sourceVersion != null) {
					sourceOption = new CompilerOption("-source", sourceVersion)
				}
				if (targetVersion != null) {
					targetOption = new CompilerOption("-target", targetVersion)
				}

				javaConfig.setCompilerOptions(sourceOption, targetOption)

				List<RepositoryInfo> repositories = new ArrayList<RepositoryInfo>()
				proj.getRepositories().forEach({ repository ->
					if (repository instanceof MavenArtifactRepository) {
						// `return` here ends only this closure call, so a local `file:` repository
						// is skipped and iteration continues.
						if (repository.getUrl().toString().startsWith("file:")) {
							// ignore local file repos
							return
						}
						RepositoryInfo repositoryInfo = new RepositoryInfo()
						repositoryInfo.setId(repository.getName())
						repositoryInfo.setUrl(repository.getUrl().toString())
						repositories.add(repositoryInfo)
					} else if (repository instanceof IvyArtifactRepository) {
						if (repository.getUrl().toString().startsWith("file:")) {
							// ignore local file repos
							return
						}
						RepositoryInfo repositoryInfo = new RepositoryInfo()
						repositoryInfo.setId(repository.getName())
						repositoryInfo.setUrl(repository.getUrl().toString())
						repositories.add(repositoryInfo)
					}
				})
				javaConfig.setRepositories(repositories)

				def dependencies = new HashMap<String, DependencyInfo>()
				// Used to drop the project's own component, which appears in every resolution
				// result.
				def projectCoordinates = "${project.getGroup()}:${project.getName()}:${project.getVersion()}"

				proj.getConfigurations().forEach({ configuration ->
					if (!RELEVANT_CONFIGURATIONS.contains(configuration.getName())) {
						return
					}

					// Reading the resolution result resolves the configuration at this point in
					// the task's execution.
					configuration.getIncoming().getResolutionResult().getAllComponents().forEach({ resolvedComponentResult ->
						ModuleVersionIdentifier moduleVersion = resolvedComponentResult.getModuleVersion()
						String coordinates = moduleVersion.getGroup() + ":" + moduleVersion.getName() + ":" + moduleVersion.getVersion()

						if (projectCoordinates == coordinates) {
							// Don't include this project
							return
						}

						DependencyInfo dependencyInfo = new DependencyInfo()
						dependencyInfo.setGroupId(moduleVersion.getGroup())
						dependencyInfo.setArtifactId(moduleVersion.getName())
						dependencyInfo.setVersion(moduleVersion.getVersion())
						dependencyInfo.setScope(configuration.getName())
						// The map key is `group:name:version`, and the first configuration seen
						// keeps the entry. For example, if junit resolves under both compile and
						// testCompile, its scope is whichever configuration Gradle iterates first.
						dependencies.putIfAbsent(coordinates, dependencyInfo)
					})
				})

				javaConfig.setDependencies(new ArrayList<DependencyInfo>(dependencies.values()))

				def output = new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(javaConfig)

				def projectPath = proj.getProjectDir().toPath()
				if (!Files.exists(projectPath)) {
					Files.createDirectories(projectPath)
				}
				def outputPath = projectPath.resolve("javaconfig.json")
				// Any earlier `javaconfig.json` is deleted, so each run writes the file from
				// scratch.
				if (Files.exists(outputPath)) {
					Files.delete(outputPath)
				}
				// `getBytes()` encodes the JSON with the platform default charset.
				Files.write(outputPath, output.getBytes())

				println("Generated ${proj.getProjectDir()}/javaconfig.json")
			}
		}
	}
}
