// Build step (run by exec-maven-plugin in generate-sources): Maven puts no AAR on a class path, so
// this unpacks the AARs that maven-dependency-plugin copied into target/aar-main and target/aar-test,
// puts their classes into target/classes or target/test-classes, and runs Debian's aapt once to make
// R for the app and for each library package, and the resource package that Robolectric reads.
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Aars {

    /**
     * Expects the Maven target directory as args[0]; the process exits with aapt's own status, so
     * a failing aapt fails the build.
     */
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        // The app's own res is the first -S, and aapt gives earlier -S directories priority, so
        // app resources override library ones; --auto-add-overlay lets library directories add new
        // names instead of only overriding existing ones.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m",
                "--auto-add-overlay", "--no-version-vectors",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        List<String> packages = new ArrayList<>();
        // Captures the value of the first package attribute found in a manifest.
        Pattern packagePattern = Pattern.compile("package=\"([^\"]+)\"");

        for (String scope : new String[] {"main", "test"}) {
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            try (DirectoryStream<Path> aars = Files.newDirectoryStream(target.resolve("aar-" + scope), "*.aar")) {
                for (Path aar : aars) {
                    // Each AAR is unpacked under target/aar with its file name minus ".aar", e.g.
                    // foo-1.0.aar goes to target/aar/foo-1.0.
                    Path dir = target.resolve("aar").resolve(aar.getFileName().toString().replace(".aar", ""));
                    unzip(aar, dir);
                    // AARs without classes.jar contribute only resources and a package name.
                    if (Files.exists(dir.resolve("classes.jar"))) {
                        unzip(dir.resolve("classes.jar"), classes);
                    }
                    Path res = dir.resolve("res");
                    // Only main-scope resources reach aapt, so R never contains test-AAR
                    // resources.
                    if (scope.equals("main") && Files.isDirectory(res)) {
                        command.add("-S");
                        command.add(res.toString());
                    }
                    // The manifest is read for both scopes, so every AAR must contain
                    // AndroidManifest.xml or readString throws.
                    Matcher m = packagePattern.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                    // These package names feed --extra-packages, so aapt also writes an R class
                    // into each library's package.
                    if (scope.equals("main") && m.find()) {
                        packages.add(m.group(1));
                    }
                }
            }
        }

        Path generated = target.resolve("generated-sources/r");
        Files.createDirectories(generated);
        command.addAll(List.of("-I", "/usr/share/android-framework-res/framework-res.apk",
                "--extra-packages", String.join(":", packages),
                "-J", generated.toString(), "-F", target.resolve("resources.ap_").toString()));
        // inheritIO passes aapt's output straight to the Maven console.
        System.exit(new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    private static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                Path out = into.resolve(entry.getName());
                // Directory entries are skipped because parents are created per file; META-INF is
                // dropped so jar manifests and signatures stay out of the classes directories.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // Copying from the ZipInputStream reads only the current entry; REPLACE_EXISTING
                // lets repeated builds overwrite earlier output.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
