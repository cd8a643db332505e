/*
 * Sorts a list of strings into groups by equal value, keeping the order in which each value first
 * appears. mGroupList holds each distinct value once, and mNameGroupList holds at the same index
 * every occurrence of that value. The key and the stored entry come from the same index of the
 * same input, so each group holds repeats of one string. For example, ["A","B","A"] gives the
 * groups ["A","B"] with the details [["A","A"],["B"]].
 */
package com.htc.HTCSpeaker.Action;

import android.util.Log;

import com.htc.HTCSpeaker.overlayui.Logger;

import java.util.ArrayList;

public class ContactGroup {
		/**
		 * Parallel to mGroupList: index i of both lists always refers to the same group.
		 */
		ArrayList<ArrayList<String>> mNameGroupList = new ArrayList<ArrayList<String>>();
		ArrayList<String> mGroupList = new ArrayList<String>();
		
		public ContactGroup(ArrayList<String> namelist)
		{			
			ArrayList<String> nameList=new ArrayList<String>(namelist);
			int namecount=nameList.size();
			
			for(int i=0;i<namecount;i++){
				String group=nameList.get(i);
				String name=namelist.get(i);
				
				// An existing group gets the entry appended; a new value opens a group at the end
				// of both lists.
				if(mGroupList.contains(group)){
					int postion=mGroupList.indexOf(group);
					Log.d("ContactGroup","Pos:"+postion);
					
					if(postion>=0)
						mNameGroupList.get(postion).add(name);
					}
				else
					{
					ArrayList<String> contactGroupNameList=new ArrayList<String>();
					contactGroupNameList.add(namelist.get(i));
					mGroupList.add(group);
					mNameGroupList.add(contactGroupNameList);
					}
				}
			
				int totalGroup=mGroupList.size();
				for(int j=0;j<totalGroup;j++){
					Logger.d("ContactGroup","group name:"+j+"  " +mGroupList.get(j));
					int groupnamecount=mNameGroupList.get(j).size();
					for(int count=0;count<groupnamecount;count++)
						{
						Logger.d("ContactGroup","group detail name:"+count+"  "+mNameGroupList.get(j).get(count));
						}
				}
		}
		
		public ArrayList<String> getGroupList(){		
			
			return new ArrayList<String>(mGroupList);
		}
		
		/**
		 * Returns a copy of the group's entries, or null when the name is not a group; the count
		 * method returns 0 in that case instead.
		 */
		public ArrayList<String> getGroupDetail(String groupName){
			ArrayList<String> results=null;
			int groupposition=mGroupList.indexOf(groupName);
			if(groupposition>=0)
			results=new ArrayList<String>(mNameGroupList.get(groupposition));
			
			return results;
		}
		
		/**
		 * An unknown group name gives 0, the same as a group with no entries.
		 */
		public int getGroupDetailCount(String groupName){
			int groupposition=mGroupList.indexOf(groupName);
			
			int groupnamecount=0;
			
			if(groupposition>=0)
				groupnamecount=mNameGroupList.get(groupposition).size();
			
			return groupnamecount;
		}
	}
