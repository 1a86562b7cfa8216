/*
 * Turns a flat department list into trees by parent id, changing the beans in place. findRoots
 * marks beans whose parent id matches no department id in the list as level-0 roots. findChildren
 * then links each parent's direct children, sets their level one deeper, recurses on the rest and
 * sets leaf flags for non-roots. Only the roots are returned.
 */
package com.eldara.crm.domain;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class TreeBuilder {

	public List<DepartBean> buildListToTree(List<DepartBean> dirs) {

		List<DepartBean> roots = findRoots(dirs);
		List<DepartBean> notRoots = (List<DepartBean>) CollectionUtils.subtract(dirs, roots);

		for (DepartBean root : roots) {
			root.setChildren(findChildren(root, notRoots));

		}

		return roots;
	}


	/**
	 * 查找根节点：父节点不在列表中的部门即为根节点
	 * 
	 * @param allDepartBeans
	 * @return
	 */
	public List<DepartBean> findRoots(List<DepartBean> allDepartBeans) {
		List<DepartBean> results = new ArrayList<DepartBean>();
		for (DepartBean departBean : allDepartBeans) {
			boolean isRoot = true;
			for (DepartBean comparedOne : allDepartBeans) {
				if (departBean.getParentDepartId() == comparedOne.getDepartId()) {
					isRoot = false;
					break;
				}
			}
			if (isRoot) {
				departBean.setLevel(0);
				results.add(departBean);
				departBean.setRootId(departBean.getDepartId());

			}
		}
		return results;
	}

	/**
	 * 递归查找子节点
	 * 
	 * @param root
	 * @param allDepartBeans
	 * @return
	 */
	private List<DepartBean> findChildren(DepartBean root, List<DepartBean> allDepartBeans) {
		List<DepartBean> children = new ArrayList<DepartBean>();
		for (DepartBean comparedOne : allDepartBeans) {
			if (comparedOne.getParentDepartId() == root.getDepartId()) {
				comparedOne.setParent(root);
				// 设置level
				comparedOne.setLevel(root.getLevel() + 1);
				children.add(comparedOne);
			}
		}

		// Found children are removed before recursing, so deeper calls scan fewer beans; all
		// siblings share the same remainder list.
		List<DepartBean> notChildren = (List<DepartBean>) CollectionUtils.subtract(allDepartBeans, children);
		for (DepartBean child : children) {
			List<DepartBean> tmpChildren = findChildren(child, notChildren);
			// Example: A (id 1, parent 0), B (2, parent 1) and C (3, parent 2) give root A at
			// level 0, B at level 1 and not a leaf, and C at level 2 and a leaf.
			if(tmpChildren != null && tmpChildren.size() >=1){
				child.setLeaf(false);
			} else {
				child.setLeaf(true);
			}
			child.setChildren(tmpChildren);
			
		}
		return children;
	}

}
