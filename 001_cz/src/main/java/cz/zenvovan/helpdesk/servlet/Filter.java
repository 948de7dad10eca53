/*
 * Holds the values of one helpdesk filter: its id, name, condition and sorting texts, type, owner,
 * pool, archive flag and the first item shown in a task list, plus search and sorting state set
 * later through setters. Every field is package-private and is set only by a constructor or a
 * setter. No method checks or converts a value.
 */
package cz.zenvovan.helpdesk.servlet;

/**
 * Nese hodnoty jednoho helpdeskoveho filtru.
 */
public class Filter {
  int id;
  String name;
  String fs;
  String condition;
  String sorting;
  String type;
  String user;
  String poolId;

  // zapnul se archiv?
  // jestli vracet vsecky tasky, nebo jen visible
  String archive;

  // je aktivni search?
  boolean searchActive;

  // je zaple archiv?
  boolean archiveOn;

  /**
   * Neither constructor sets searchId, sortingType or sortingOrder, so they stay null until their
   * setters run. The two booleans likewise start false.
   */
  String searchId;
  String sortingType;
  String sortingOrder;
  // ktery informace bude v listu ukladu jako prvni
  String firstItemOfListTasks;

  // ID helpdesku ke kteremu filtr pripada
  // je to jen pro helpdesk-wide filtry
  String helpdeskId;

  /**
   * Delegates with an empty string as helpdeskId, so helpdeskId is never null after this
   * constructor.
   */
  Filter(int id,String name,String fs,String condition,String sorting,String type,String user,String poolId,String archive,String firstItem) {
    this(id,name,fs,condition,sorting,type,user,poolId,archive,firstItem,"");
  }

  /**
   * Each argument is assigned as given, with no checks. The string archive is kept apart from the
   * boolean archiveOn, and neither updates the other.
   */
  Filter(int id,String name,String fs,String condition,String sorting,String type,String user,String poolId,String archive,String firstItem,String helpdeskId) {
    this.id=id;
    this.name=name;
    this.fs=fs;
    this.condition=condition;
    this.sorting=sorting;
    this.type=type;
    this.user=user;
    this.poolId=poolId;
    this.archive=archive;
    this.firstItemOfListTasks=firstItem;
    this.helpdeskId=helpdeskId;
  }

  public String getArchive() {
    return archive;
  }

  public void setArchive(String newArchive) {
    archive=newArchive;
  }

  public String getCondition() {
    return condition;
  }

  public void setCondition(String newCondition) {
    condition=newCondition;
  }

  public String getFs() {
    return fs;
  }

  public void setFs(String newFs) {
    fs=newFs;
  }

  public int getId() {
    return id;
  }

  public void setId(int newId) {
    id=newId;
  }

  public String getName() {
    return name;
  }

  public void setName(String newName) {
    name=newName;
  }

  public String getPoolId() {
    return poolId;
  }

  public void setPoolId(String newPoolId) {
    poolId=newPoolId;
  }

  public String getSorting() {
    return sorting;
  }

  public void setSorting(String newSorting) {
    sorting=newSorting;
  }

  public String getType() {
    return type;
  }

  public void setType(String newType) {
    type=newType;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String newUser) {
    user=newUser;
  }

  public boolean isSearchActive() {
    return searchActive;
  }

  public void setSearchActive(boolean newSearchActive) {
    searchActive=newSearchActive;
  }

  public boolean isArchiveOn() {
    return archiveOn;
  }

  public void setArchiveOn(boolean newArchiveOn) {
    archiveOn=newArchiveOn;
  }

  public String getSearchId() {
    return searchId;
  }

  public void setSearchId(String newSearchId) {
    searchId=newSearchId;
  }

  public String getSortingOrder() {
    return sortingOrder;
  }

  public void setSortingOrder(String newSortingOrder) {
    sortingOrder=newSortingOrder;
  }

  public String getSortingType() {
    return sortingType;
  }

  public void setSortingType(String newSortingType) {
    sortingType=newSortingType;
  }

  public String getFirstItemOfListTasks() {
    return firstItemOfListTasks;
  }

  public void setFirstItemOfListTasks(String newFirstItemOfListTasks) {
    firstItemOfListTasks=newFirstItemOfListTasks;
  }

  public String getHelpdeskId() {
    return helpdeskId;
  }

  public void setHelpdeskId(String newHelpdeskId) {
    helpdeskId=newHelpdeskId;
  }
}
