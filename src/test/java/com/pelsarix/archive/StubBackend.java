package com.pelsarix.archive;

import android.app.Application;

import com.pelsarix.archive.config.AppConfig;
import com.pelsarix.archive.config.ConfigHelper;
import com.pelsarix.cricommonlibrary.util.AppUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import server.ArchiveServer;

/**
 * Starts the stand-in server on a data folder and sets the app up against it, as the splash does.
 */
public final class StubBackend {
    public static final File DATA = new File("stubs/server/data");

    private StubBackend() {
    }

    public static ArchiveServer start(File dataDir) {
        ArchiveServer server = ArchiveServer.start(0, dataDir);
        System.setProperty(AppConfig.SERVER_PROPERTY, server.getUrl());
        Application app = RuntimeEnvironment.getApplication();
        ConfigHelper.initConfig(app, true, false);
        // the library keeps the first context of the process; each test has an application of its own
        AppUtils.init(app);
        return server;
    }

    public static void stop(ArchiveServer server) {
        server.stop();
        System.clearProperty(AppConfig.SERVER_PROPERTY);
    }

    /** A copy of the shipped data folder, for a test that changes it. */
    public static File copyData(File to) throws IOException {
        Path from = DATA.toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target);
                }
            }
        }
        return to;
    }
}
