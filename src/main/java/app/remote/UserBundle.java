package app.remote;

import java.io.Serializable;
import java.util.List;

/**
 * A team with its members, as GetMyTeams returns them.
 */
public class UserBundle implements Serializable {
    public Team team;
    public List<TeamMember> members;
}
