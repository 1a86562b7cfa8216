// Stand-in for the Easemob chat SDK (com.easemob, not served by any registry): chat groups. There is
// no chat server here: the groups live in memory for the life of the process. Ids are numbers in
// creation order ("1", "2"...).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	private final Map<String, EMGroup> groups = new HashMap<String, EMGroup>();
	private int lastGroupId;

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** The groups are already in memory, so there is nothing to load. */
	public void loadAllGroups() {
	}

	/** The group with this id, or null when there is none. */
	public synchronized EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	/**
	 * Creates a group owned by the logged-in account, whose members are the owner and the given
	 * accounts.
	 */
	public synchronized EMGroup createPublicGroup(String groupName, String desc, String[] members,
			boolean needApprovalRequired, int maxUsers) throws EaseMobException {
		List<String> allMembers = new ArrayList<String>();
		String owner = EMChatManager.getInstance().getCurrentUser();
		if (owner != null) {
			allMembers.add(owner);
		}
		for (String member : members) {
			if (!allMembers.contains(member)) {
				allMembers.add(member);
			}
		}
		lastGroupId++;
		EMGroup group = new EMGroup(String.valueOf(lastGroupId), groupName, allMembers);
		groups.put(group.getGroupId(), group);
		return group;
	}

	/** Adds the accounts that are not members yet to the group. */
	public synchronized void addUsersToGroup(String groupId, String[] newmembers) throws EaseMobException {
		EMGroup group = groups.get(groupId);
		for (String member : newmembers) {
			if (!group.getMembers().contains(member)) {
				group.getMembers().add(member);
			}
		}
	}
}
