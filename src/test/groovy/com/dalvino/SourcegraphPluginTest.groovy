/*
 * Tests the plugin end to end by writing throwaway Gradle projects and running the gradle command
 * in each. runJavaProject builds one shared project, fills its local POM repository and runs the
 * javaconfig and deps tasks in a single call. It keeps the console text in static fields, which
 * three tests then check along with the generated javaconfig.json. The last test builds its own
 * bare project. Each project loads the plugin from the places the plugin and Jackson classes were
 * loaded from.
 */
package com.dalvino

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.ObjectMapper
import groovy.json.JsonSlurper
import org.junit.BeforeClass
import org.junit.ClassRule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/**
 * Runs the real `gradle` (Debian's 4.4.1) on small projects that apply the plugin from target/classes.
 * Dependencies come from a `file:` Maven repository of POMs written here: lib -> core, check, extra.
 */
class SourcegraphPluginTest {
    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder()

    static File javaProject
    static String output

    @BeforeClass
    static void runJavaProject() {
        javaProject = writeProject('''
apply plugin: 'java'
apply plugin: 'com.dalvino.sourcegraph'
group = 'org.demo'
version = '1.0'
sourceCompatibility = '1.7'
targetCompatibility = '1.8'
repositories {
    maven { url uri('repo') }
    maven { url 'https://maven.example.com/releases' }
    ivy { url 'https://ivy.example.com/repo' }
}
dependencies {
    compile 'org.demo:lib:1.0'
    testCompile 'org.demo:lib:1.0', 'org.demo:check:1.0'
    runtime 'org.demo:extra:1.0'
}
task deps(type: com.dalvino.MyDependencyTask) {
    doLast {
        println 'deps=' + getDependencies().sort().join(',')
        def lib = project.configurations.compile.incoming.resolutionResult.root.dependencies.first()
        println 'all=' + getAll(lib)*.requested*.displayName.sort().join(',')
    }
}
''')
        File repo = new File(javaProject, 'repo')
        pom(repo, 'lib', 'core')
        ['core', 'check', 'extra'].each { pom(repo, it) }
        // Seeds an unparseable javaconfig.json, so readConfig succeeds only if the task overwrote
        // the file.
        new File(javaProject, 'javaconfig.json').text = 'stale'
        output = gradle(javaProject, 'javaconfig', 'deps')
    }

    static File writeProject(String body) {
        File dir = temp.newFolder()
        // Each code source is a jar or class directory. Its path is quoted so the build script
        // receives Groovy string literals.
        def classpath = [SourcegraphPlugin, ObjectMapper, JsonInclude, JsonFactory].collect {
            "'${new File(it.protectionDomain.codeSource.location.toURI()).path}'"
        }.join(', ')
        new File(dir, 'settings.gradle').text = "rootProject.name = 'demo'"
        new File(dir, 'build.gradle').text = "buildscript { dependencies { classpath files($classpath) } }\n$body"
        dir
    }

    static void pom(File repo, String name, String... dependencies) {
        // Uses Maven's group/artifact/version layout so the file repository can resolve
        // org.demo:name:1.0.
        File dir = new File(repo, "org/demo/$name/1.0")
        dir.mkdirs()
        new File(dir, "$name-1.0.pom").text = """<project><modelVersion>4.0.0</modelVersion>
<groupId>org.demo</groupId><artifactId>$name</artifactId><version>1.0</version><dependencies>
${dependencies.collect { "<dependency><groupId>org.demo</groupId><artifactId>$it</artifactId><version>1.0</version></dependency>" }.join()}
</dependencies></project>"""
    }

    static String gradle(File dir, String... tasks) {
        // --offline stops Gradle from reaching the https repositories, so only the local file
        // repository resolves. Merged stderr puts Gradle's errors into the failure message.
        Process process = new ProcessBuilder(['gradle', '--offline', '--no-daemon'] + tasks.toList())
                .directory(dir).redirectErrorStream(true).start()
        String text = process.inputStream.text
        assert process.waitFor() == 0 : text
        text
    }

    static Map readConfig(File dir) {
        new JsonSlurper().parse(new File(dir, 'javaconfig.json')) as Map
    }

    @Test
    void javaconfigDescribesTheProject() {
        assert output.contains("Generated ${javaProject}/javaconfig.json")
        def config = readConfig(javaProject)
        assert [config.groupId, config.artifactId, config.version] == ['org.demo', 'demo', '1.0']
        assert config.sourceDirectories == ['src/main/java']
        assert config.testSourceDirectories == ['src/test/java']
        assert config.compilerOptions == [[name: '-source', value: '1.7'], [name: '-target', value: '1.8']]
        // The uri('repo') repository is a file: URL and is absent, while the two remote ones keep
        // their declared order.
        assert config.repositories*.url == ['https://maven.example.com/releases', 'https://ivy.example.com/repo']
        // The map is keyed by artifactId, so an artifact listed twice keeps only its last scope.
        // extra, declared only under runtime, must not appear.
        assert config.dependencies.collectEntries { [it.artifactId, it.scope] } ==
                [lib: 'compile', core: 'compile', check: 'testCompile']
    }

    @Test
    void dependencyTaskCollectsNamedConfigurations() {
        // Covers the compile and testCompile artifacts plus the project's own coordinates, but not
        // the runtime-only extra.
        assert output.contains('deps=org.demo:check:1.0,org.demo:core:1.0,org.demo:demo:1.0,org.demo:lib:1.0\n')
    }

    @Test
    void getAllFollowsTheResolvedComponent() {
        // getAll on the resolved lib dependency yields lib and its POM dependency core.
        assert output.contains('all=org.demo:core:1.0,org.demo:lib:1.0\n')
    }

    @Test
    void javaconfigWithoutJavaPlugin() {
        File dir = writeProject("apply plugin: 'com.dalvino.sourcegraph'")
        gradle(dir, 'javaconfig')
        def config = readConfig(dir)
        assert config.artifactId == 'demo'
        // Without the java plugin, the config still carries the project name, but its lists come
        // out empty.
        assert [config.sourceDirectories, config.compilerOptions, config.dependencies] == [[], [], []]
    }
}
