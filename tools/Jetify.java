// Rewrites support-library references (android.support.*) in the given AARs to androidx, in place,
// with the Jetifier (material-dialogs 0.9.6.0 and materialprogressbar 1.4.2 predate androidx).
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) throws Exception {
        // One processor, built from the default Jetifier configuration, is reused for every
        // argument.
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        for (String arg : args) {
            // The output goes to a sibling file with ".jetified" appended, so the input is
            // untouched until its transform finishes.
            File in = new File(arg), out = new File(arg + ".jetified");
            processor.transform2(Set.of(new FileMapping(in, out)), true, false);
            // If the transform throws, this move never runs and later arguments are skipped.
            Files.move(out.toPath(), in.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
