// Stand-in for Minecraft 1.20.1: Resource, one file of a data pack.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.packs.PackFiles;

public class Resource {
    private final String sourcePackId;
    private final PackFiles.Opener opener;

    public Resource(String sourcePackId, PackFiles.Opener opener) {
        this.sourcePackId = sourcePackId;
        this.opener = opener;
    }

    /** sourcePackId */
    public String m_215506_() { return sourcePackId; }

    /** openAsReader */
    public BufferedReader m_215508_() throws IOException {
        return new BufferedReader(new InputStreamReader(opener.open(), StandardCharsets.UTF_8));
    }
}
