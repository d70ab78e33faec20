package cn.symerel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads what the stand-ins started by stubs/start have printed, one line per delivery or upload.
 */
public final class StubLogs {

    private StubLogs() {
    }

    public static String dingTalk() throws IOException {
        return read("DingTalkStub");
    }

    public static String pricingFiles() throws IOException {
        return read("PricingFileStub");
    }

    private static String read(String stub) throws IOException {
        return new String(Files.readAllBytes(new File("stubs/target/" + stub + ".log").toPath()), StandardCharsets.UTF_8);
    }
}
