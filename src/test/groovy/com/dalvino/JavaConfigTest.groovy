/*
 * Checks the values JavaConfig derives: source directories merged without duplicates, repositories
 * with file: URLs removed, and compiler options with nulls removed.
 */
package com.dalvino

import org.junit.Test

class JavaConfigTest {
    @Test
    void effectiveValuesMergeDirectoriesAndDropFileRepositories() {
        // 'src' appears both in the list and as sourceDirectory, yet it shows up once in the
        // sorted result ['gen', 'src'].
        def config = new JavaConfig(sourceDirectories: ['src', 'gen'], sourceDirectory: 'src', testSourceDirectory: 'test')
        assert config.effectiveSourceDirectories.sort() == ['gen', 'src']
        assert config.effectiveTestSourceDirectories as List == ['test']
        assert config.repositories == null && config.effectiveRepositories.empty
        // Of the two URLs, only the file: one is dropped.
        config.repositories = ['file:/home/repo', 'https://repo.example.com'].collect { new RepositoryInfo(url: it) }
        assert config.effectiveRepositories*.url == ['https://repo.example.com']
    }

    @Test
    void nullCompilerOptionsAreDropped() {
        def source = new CompilerOption('-source', '1.8'), target = new CompilerOption('-target', '1.8')
        def config = new JavaConfig()
        config.setCompilerOptions(source, null, target)
        assert config.compilerOptions == [source, target]
    }
}
