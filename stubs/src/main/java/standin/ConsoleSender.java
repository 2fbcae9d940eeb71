// Stand-in server (stubs/): the console as a command sender.
package standin;

import java.util.Set;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.permissions.PermissionAttachmentInfo;

/** Prints what it is sent as "[Console] text"; has every permission. */
final class ConsoleSender implements ConsoleCommandSender {
    private final StandInServer server;

    ConsoleSender(StandInServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        if (message != null) {
            for (String line : message.split("\n", -1)) {
                server.print("[Console] " + line);
            }
        }
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        // Always true here; in Bukkit the console, though an op, lacks declared permissions whose
        // default is false.
        return true;
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return Set.of();
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot change operator status of server console");
    }
}
