package honk.javaupload.directorytree;

import java.io.File;
import java.util.Arrays;

// Nongraphic root node called "System" that shows all the filesystem roots as children
public class RootNode extends DirectoryNode {

    public RootNode() {
        super();
        // Filled here so getSubDirs never lists through the null file of the root.
        subFolders = File.listRoots();
        Arrays.sort(subFolders);
    }

    public String toString() {
        return "System";
    }
}
