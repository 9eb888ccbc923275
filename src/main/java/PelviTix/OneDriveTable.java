/*
 * Builds and runs the REST requests behind the drive-related tables, then reshapes the rows that
 * come back. open resolves the table kind from its name and reads settings and metadata. It then
 * picks the request URL from the filter values: a single item, a parent folder's children, a
 * user's or group's collection, or a drive root. It also restores the recursion depth when a next
 * page is requested, runs the request, and turns known error messages into clearer errors.
 * processRow fills the owner, group and resource columns on each row. It emits files and folders,
 * queues child-folder and next-page URLs on the context's page provider, and splits drive arrays
 * into separate rows. State that must survive between requests travels through the session under
 * "depthById", "isRootFolderCall" and "resourceId".
 */
package PelviTix;

import java.util.Enumeration;
import java.util.HashMap;

/*
 *      Table implementation for domain tables in the OneDrive driver.
 *      Use this class as a base to implement domain tables.
 */
public class OneDriveTable extends RestTable implements RecursiveTable
{
	protected Query 	query = null;
	protected Context 	context = null;
	protected String 	tableName = null;
	/**
	 * depth is the folder level of the current request, starting at 0. maxDepth caps recursion,
	 * and -1 lifts the cap (see queueFolderChildren).
	 */
	private int depth = 0, maxDepth;
	/**
	 * Maps a folder id to the depth its queued children or next page belong to. It is written to
	 * the session so a later open can restore depth from the rows@next URL.
	 */
	private HashMap<String, Integer> depthById = new HashMap<String, Integer>();
	private ObjectKind objectKind;
	private DriveConfig driveInfo;
	/**
	 * singleItem marks a request aimed at one item or one parent's children, and it stops
	 * queueFolderChildren from recursing.
	 */
	private boolean singleItem = false, includeFolders = false;
	private String userId, groupId;
	private String ownerColumn;
	/**
	 * rootFolder starts true and is narrowed in open. nextPageSet lets registerNextPage queue only
	 * one paging URL per table instance.
	 */
	private boolean rootFolder = true, nextPageSet = false, isDriveItem = false;
	private String parentDriveId, parentItemId;
	private String resourceId;
	
	@Override
	public void open(Context context) throws DriverException
	{
		this.context = context;
		super.initialize(context);

		setDateFormat("yyyy-MM-dd'T'HH:mm:ss.fffZ");
		version = "4.0"; // OData Version

		DriveConfig.configure(super.options, super.settings); 
		driveInfo = new DriveConfig();
		driveInfo.load(settings);

		includeFolders = Strings.toBoolean(settings.get("IncludeFoldersWithFiles"), false);
		// DirectoryRetrievalDepth defaults to 5 folder levels below the starting point.
		maxDepth = settings.getInt("DirectoryRetrievalDepth", 5); 

		query = (Query) this.context.get("query");
		
		enabled = true;
		hasColumns = query.getColumns().size() > 0;
		tableName = query.getTable().getName();

		objectKind = resolveObjectKind(tableName);

		// Copy metadata settings to local properties.

		TableMetadata metadata = ContextStore.getMetadata(context, tableName, true);
		isDriveItem = Strings.equalsIgnoreCase(metadata.get("entity"), "driveItem");
		// Falls back to 5000 when the metadata gives no max page size. The page size read next
		// becomes top, which appendTop adds to every built URL.
		maxPageSize = Strings.toInt(metadata.get("other:maxpagesizevalue"), 5000);
		paged = true;

		top = getPageSize();
		
		options.set("top", "" + top);

		if(Strings.equalsIgnoreCase(tableName, "drives"))
			this.includeAll = false;

		// Is this hitting the root folder?
		rootFolder = objectKind == ObjectKind.FOLDERS && Strings.toBoolean((String)ContextStore.get(SessionStore.getSession(context),
				"isRootFolderCall"), true);

		this.queryBuilder = new OneDriveQueryBuilder(this.context, query.getWhere());

		// Basic options; the request path is built below.

		options.set("tablename", tableName);

		// A DriveId filter on FileVersions overrides the drive id loaded from settings, so
		// buildItemPath targets that drive.
		if(Strings.equalsIgnoreCase(tableName, "fileversions") && ((OneDriveQueryBuilder)queryBuilder).filterValues.containsKey("driveid"))
			driveInfo.setDriveId((String)((OneDriveQueryBuilder)queryBuilder).filterValues.get("driveid"));

		// GroupMembers reads the members of the group its GroupId equality names.
		if(objectKind == ObjectKind.GROUPMEMBERS && !((OneDriveQueryBuilder)queryBuilder).filterValues.containsKey("groupid"))
			throw ErrorFactory.create(393218, ErrorCategory.SQL, Strings.format("Column {0} is required", new String[] { "GroupId" }));

		String itemId = ((OneDriveQueryBuilder)queryBuilder).findFilterValue();

		if(objectKind == ObjectKind.PERMISSIONS)
		{
			// Permissions starts at the root only when neither an item id nor a saved resourceId
			// exists. queuePermissions saves resourceId after the root lookup, so the follow-up
			// request is non-root.
			rootFolder = Strings.isEmpty(itemId) && Strings.isEmpty((String)ContextStore.get(
					SessionStore.getSession(context), "resourceId"));
			resourceId = Strings.firstNonEmpty((String)((OneDriveQueryBuilder)queryBuilder).filterValues.get("resourceid"), 
					(String)ContextStore.get(SessionStore.getSession(context), "resourceId"));
		}

		if(Strings.equalsIgnoreCase(tableName, "Users"))
			queryBuilder.addOption("ExpandAll");

		if(isDriveItem) // This is a pseudo view based on the driveItem entity
		{
			parentDriveId = (String)((OneDriveQueryBuilder)queryBuilder).filterValues.get("parentreference_driveid");
			parentItemId = (String)((OneDriveQueryBuilder)queryBuilder).filterValues.get("parentreference_id");
		}

		// An item id filter wins. A parent item id is used here only without a parent drive id,
		// because with both the children URL is built further down.
		if(!Strings.isEmpty(itemId)) // Gets path for single resource (driveitem) requests
			buildItemPath(itemId);
		else if(isDriveItem && !Strings.isEmpty(parentItemId) && Strings.isEmpty(parentDriveId))
		{
			buildItemPath(parentItemId);
			rootFolder = false;
		}

		// When an owner user is given, processRow copies it into the owner column of rows that
		// lack it.
		userId = ((OneDriveQueryBuilder)queryBuilder).getOwnerUserId(tableName);
		groupId = ((OneDriveQueryBuilder)queryBuilder).getGroupId(tableName);
		
		if(!Strings.isEmpty(userId))
			ownerColumn = objectKind == ObjectKind.DRIVES ? "owner_user_id" : "createdby_user_id";

		// Under a client grant, an item request on a table other than Users or GroupMembers needs
		// either an owner user or a drive id. Without one it fails up front with the column name.
		if(DriveConfig.usesClientGrant(settings) && !Strings.equalsIgnoreCase(tableName, "users") && 
				!Strings.equalsIgnoreCase(tableName, "groupmembers") && 
				!Strings.isEmpty(itemId) &&
				Strings.isEmpty(userId) && Strings.isEmpty(driveInfo.getDriveId()))
		{
			String ownerColumn = Strings.equalsIgnoreCase(tableName, "drives") ? "owner_user_id" : "createdby_user_id";
			throw ErrorFactory.create(393218, 																										  
				ErrorCategory.SQL, Strings.format(
					"Column {0} is required", 
					new String[] { ownerColumn }));
		}

		if((!Strings.isEmpty(groupId) || !Strings.isEmpty(userId)) &&
				(objectKind == ObjectKind.FILES ||
				objectKind == ObjectKind.FOLDERS ||				
				objectKind == ObjectKind.SHAREDRESOURCES ||
				objectKind == ObjectKind.DRIVES || 
				objectKind == ObjectKind.PERMISSIONS ||
				objectKind == ObjectKind.FILEVERSIONS ||
				objectKind == ObjectKind.GROUPMEMBERS))
		{
			// A user id takes precedence over a group id. With an item id, the path buildItemPath
			// just built is rewritten instead of replaced.
			if(!Strings.isEmpty(userId))
				buildUserOrGroupPath(itemId, userId, true);
			else
				buildUserOrGroupPath(itemId, groupId, false);
		}

		// With no owner, the permissions root lookup selects only the id. processRow then uses
		// that id to queue the real permissions request.
		if(rootFolder && objectKind == ObjectKind.PERMISSIONS && Strings.isEmpty(userId) && Strings.isEmpty(groupId))
			RequestUrl = resultUrl = rootPath() + "?$select=id"; // Need the id in order to know what to do in processRow

		// When both parent ids are given, the drive-specific children URL overrides any path
		// chosen above.
		if(!Strings.isEmpty(parentDriveId) && !Strings.isEmpty(parentItemId))
		{
			RequestUrl = DriveConfig.baseUrl + "drives/" + parentDriveId + "/items/" + parentItemId + "/children";			
			rootFolder = false;
			singleItem = true;
			appendTop();
			resultUrl = RequestUrl;
		}

		// These tables return a single row or an array of rows.
		if(objectKind == ObjectKind.FOLDERS || objectKind == ObjectKind.PERMISSIONS)
			options.set("setcustompaths", rootFolder ? "/json" : "/json/value");

		queryBuilder.setValidate(false); 

		// Restore the depth recorded for the folder whose next page is requested.
		if(!Strings.isEmpty(context.getString("rows@next")) && Strings.split(
				context.getString("rows@next"), DriveConfig.baseUrl + "drives/").length > 1)
		{
			depthById = (HashMap<String, Integer>)SessionStore.get(SessionStore.getSession(context), "depthById");
			if(depthById != null && depthById.size() > 0)
			{
				String[] s = Strings.split(context.getString("rows@next"), DriveConfig.baseUrl + "drives/");
				String parentFolderId = Strings.split(s[1], "/")[2];

				if(depthById.containsKey(parentFolderId))
				{
					// A URL without a skiptoken is the first request queued for a folder's
					// children, so its entry is consumed. A skiptoken page may be followed by more
					// pages, so the entry is kept.
					if(!Strings.contains(context.getString("rows@next"), "skiptoken", true)) // folder/subfolder
						depth = depthById.remove(parentFolderId);
					else // folder/subfolder/skiptoken
						depth = depthById.get(parentFolderId);
				}
			}
		}

		try
		{
			super.execute(context); // executes the request
		}
		catch(DriverException e)
		{
			// Only the listed messages are rewrapped. A missing SPO license without an owner user
			// becomes a required-column error, and an invalid token becomes an OAuth error
			// carrying status 401. Anything else is rethrown unchanged.
			String s = Strings.getMessage(e);

			// See if we can give user better suggestion to fix.
			if((Strings.contains(s, "Resource could not be discovered.", true) ||
					Strings.contains(s, "not find resource for the request", true) || 
					Strings.contains(s, "ObjectHandle is Invalid", true) || 
					Strings.contains(s, "Item does not exist", true) || 
					Strings.contains(s, "[itemNotFound] The resource could not be found.", true) || 
					Strings.contains(s, "HTTP protocol error. 404", true) || 
					Strings.contains(s, "User's mysite not found", true) || 
					Strings.contains(s, "[ResourceNotFound] User not found.", true) || 
					Strings.contains(s, "The provided drive id appears to be malformed, or does not represent a valid drive.", true) || 
					Strings.contains(s, "Unable to retrieve user's mysite URL.", true) || 
					Strings.contains(s, "[itemNotFound] Item not found.", true) || 
					Strings.contains(s, "[accessDenied] Access denied.", true) ||
					Strings.contains(s, "[ResourceNotFound] Unable to provision resource", true) ||
					Strings.contains(s, "[accessDenied] Database Is Read Only", true) ||
					Strings.contains(s, "[Request_ResourceNotFound]", true) ||
					Strings.contains(s, "[notAllowed] Access to this site has been blocked", true)))
				throw ErrorFactory.wrap(s, e);
			else if(Strings.contains(s, "Tenant does not have a SPO license.", true) && Strings.isEmpty(((OneDriveQueryBuilder)queryBuilder).getOwnerUserId(tableName)))
			{
				if(Strings.equalsIgnoreCase(tableName, "drives"))
					throw ErrorFactory.create(393218, 
							ErrorCategory.SQL,  
							"owner_user_id is required to retrieve data when OAuthGrantType=CLIENT");
				else
					throw ErrorFactory.create(393218, 
							ErrorCategory.SQL, 
							"createdby_user_id is required to retrieve data when OAuthGrantType=CLIENT");
			}
			else if(Strings.contains(s, "InvalidAuthenticationToken", true)) // Invalid token
			{
				throw ErrorFactory.fromInfo(new ErrorBuilder.Builder().code(196613).category(ErrorCategory.OAUTH).message(s).property(
						"http.status_code", "401").build());
			}
			else
				throw e; // rethrow the original error
		}
	}

	/**
	 * With an item id, only a "/me/" segment of the existing URL is replaced by the owner's
	 * segment. A URL built on a configured drive id has no such segment and stays as it is.
	 * Without an item id, a collection path is chosen by kind: for example, user "u1" on Files
	 * gives baseUrl + "users/u1/drive/root/children?$top=" + top.
	 */
	private void buildUserOrGroupPath(String itemId, String ownerId, boolean user)
	{
		String type = user ? "users" : "groups";

		// Replace /me in an item request, otherwise build the owner's collection path.

		StringBuilder sb = new StringBuilder();

		if(!Strings.isEmpty(itemId))
		{
			RequestUrl = Strings.replace(RequestUrl, "/me/", "/" + type + "/" + ownerId + "/");
		}
		else
		{
			sb.append(DriveConfig.baseUrl).append(type).append("/").append(ownerId);

			if(objectKind == ObjectKind.DRIVES)
			{
				if(user)
					sb.append("/drives");
				else // Group Drives
					sb.append("/drives");
			}
			else if(objectKind == ObjectKind.PERMISSIONS)
			{
				// The root step fetches only the drive root id, and the non-root step lists the
				// root's permissions.
				if(rootFolder)
					sb.append("/drive/root?$select=id");
				else
					sb.append("/drive/root/permissions");
			}
			else if(objectKind == ObjectKind.GROUPMEMBERS && !user)
			{
				sb.append("/members");
			}
			else if(objectKind == ObjectKind.FOLDERS && rootFolder)
				sb.append("/drive/root");
			else
				sb.append("/drive/root/children");

			RequestUrl = sb.toString();
			appendTop();
		}

		resultUrl = RequestUrl;
	}
	
	/**
	 * The base item URL is built only if open has not already set one. Example: Files with item
	 * "X" and no drive id gives baseUrl + "me/drive/items/X", and with a drive id D gives baseUrl
	 * + "drives/D/items/X". The select list is then appended, except for Permissions and
	 * GroupMembers, which replace the URL entirely.
	 */
	private void buildItemPath(String itemId) throws DriverException
	{
		String selectList = "";

		singleItem = true;
		boolean useTop = false;

		if(Strings.isEmpty(RequestUrl))
		{
			// Item path in the configured drive, or in the user's own drive.

			RequestUrl = DriveConfig.baseUrl + (Strings.equalsIgnoreCase("drives", tableName) ? "drives/" : "me/drive/items/" ) + itemId;

			if(!Strings.isEmpty(driveInfo.getDriveId()))
				RequestUrl = DriveConfig.baseUrl + "drives/" + driveInfo.getDriveId() + "/items/" + itemId;

			// A driveItem query filtered by parent id but not by its own id lists that folder's
			// children as an array.
			if(isDriveItem && ((OneDriveQueryBuilder)queryBuilder).filterValues.containsKey("parentreference_id") && 
					!((OneDriveQueryBuilder)queryBuilder).filterValues.containsKey("id")) // The item is a folder and it's children are requested.
			{
				options.set("setcustompaths", "/json/value");
				RequestUrl += "/children";
				useTop = true;
			}
			else if(Strings.equalsIgnoreCase(tableName, "FileVersions"))
			{
				options.set("setcustompaths", "/json/value");
				RequestUrl += "/versions";				
				useTop = true;
			}
			else if(Strings.equalsIgnoreCase(tableName, "Users"))
			{
				options.set("setcustompaths", "/json");
				RequestUrl = DriveConfig.baseUrl + "users/" + itemId;
			}
			else if(Strings.equalsIgnoreCase(tableName, "Groups"))
			{
				options.set("setcustompaths", "/json");
				RequestUrl = DriveConfig.baseUrl + "groups/" + itemId;
			}
			else if(Strings.equalsIgnoreCase(tableName, "SensitivityLabels"))
			{
				options.set("setcustompaths", "/json");
				RequestUrl = DriveConfig.baseUrl + "security/dataSecurityAndGovernance/sensitivityLabels/"
					+ itemId;
			}
		}

		// Item requests return one object. Only Permissions switches back to an entity set.
		cardinality = "Singleton";

		if(objectKind == ObjectKind.PERMISSIONS)
		{
			if(Strings.isEmpty(driveInfo.getDriveId()))
				RequestUrl = DriveConfig.baseUrl + "me/drive/items/" + itemId + "/permissions";
			else
				RequestUrl = DriveConfig.baseUrl + "drives/" + driveInfo.getDriveId() + "/items/" + itemId + "/permissions";

			cardinality = "EntitySet";
			accessMode = "direct";
			useTop = true;
		}
		else if(objectKind == ObjectKind.GROUPMEMBERS)
		{
			options.set("setcustompaths", "/json/value");
			RequestUrl = DriveConfig.baseUrl + "groups/" + itemId + "/members";
			useTop = true;
		}
		else
		{
			selectList = ((OneDriveQueryBuilder)queryBuilder).buildSelectList(query.getSpec());

			RequestUrl += (!Strings.isEmpty(selectList) ? "?$select=" + selectList : "");
		}

		if(useTop)
			appendTop();
		resultUrl = RequestUrl;
	}
	
	// Processes each returned row.
	@Override
	public void processRow(Row outRow) throws DriverException
	{
		if(nextPageSet)
		{
			outRow.set("meta:nextpage", ""); // disable paging
			outRow.set("meta:keeppaging", ""); // disable paging
		}
		if(!Strings.isEmpty(ownerColumn) && 
				Strings.isEmpty(outRow.get(ownerColumn)))
			outRow.set(ownerColumn, userId);
		
		if(!Strings.isEmpty(groupId))
			outRow.set("groupId", groupId);
		
		if(!Strings.isEmpty(resourceId))
			outRow.set("resourceId", resourceId);
		
		if(objectKind == ObjectKind.FILES ||
				objectKind == ObjectKind.SHAREDRESOURCES || objectKind == ObjectKind.FOLDERS)
		{
			boolean skipRow = false;
			
			// A non-empty child count marks a folder row. Its children are queued whether or not
			// the row itself is emitted.
			if(!Strings.isEmpty(outRow.get("folder_childCount"))) // Returns a folder
			{				
				if(objectKind == ObjectKind.FOLDERS)
				{
					super.processRow(outRow);
					skipRow = true;
				}
				else if(includeFolders && objectKind == ObjectKind.FILES)
				{
					outRow.set("ResourceType", "Folder");
					super.processRow(outRow);
					skipRow = true;
				}

				queueFolderChildren(outRow);
			}
			else if(objectKind == ObjectKind.FILES)
			{
				outRow.set("ResourceType", "File");
				super.processRow(outRow);
				skipRow = true;
			}
			
			// A shared item is emitted only when it carries a sharing scope. Folder rows in Files
			// are emitted only when IncludeFoldersWithFiles is on.
			if(objectKind == ObjectKind.SHAREDRESOURCES && !Strings.isEmpty(outRow.get("shared_scope")))
			{
				super.processRow(outRow);
				skipRow = true;
			}
			
			recordDepth(outRow);

			// Rows that were not emitted still pass their paging URL on, so the next page is
			// fetched even when this row is dropped.
			if(!skipRow)
				registerNextPage(outRow);					
		}
		else if(objectKind == ObjectKind.DRIVES)
			expandDrives(outRow);
		else if(objectKind == ObjectKind.PERMISSIONS && rootFolder) // List is in drive/root/permissions; Just save the id for now
			queuePermissions(outRow);
		else if(!hasOnlyOdataFields(outRow))
			super.processRow(outRow);
	}

	/**
	 * meta:nextpage is preferred over meta:keeppaging. Only the first row that carries either one
	 * queues a URL.
	 */
	private void registerNextPage(Row outRow) throws DriverException
	{
		if(!nextPageSet)
		{
			PageProvider pp = (PageProvider)context.get("pageprovider");

			if(!Strings.isEmpty(outRow.get("meta:nextpage")))
			{
				pp.addUrl(outRow.get("meta:nextpage"));
				nextPageSet = true;
			}
			else if(!Strings.isEmpty(outRow.get("meta:keeppaging")))
			{
				pp.addUrl(outRow.get("meta:keeppaging"));
				nextPageSet = true;
			}
		}
	}
	
	/**
	 * Stores the current depth under the parent folder's id, so an open started from that page's
	 * rows@next URL restores the same depth.
	 */
	private void recordDepth(Row outRow) throws DriverException
	{
		if(!Strings.isEmpty(outRow.get("meta:nextpage"))) // keep the parent's depth for its next page
		{
			depthById.put(outRow.get("parentReference_id"), depth);

			SessionStore.put(SessionStore.getSession(context), "depthById", depthById);
		}
	}
	
	/**
	 * Recurses while depth is below maxDepth, or always when maxDepth is -1. Example: with
	 * maxDepth 5, a folder seen at depth 4 queues its children at depth 5, and folders seen at
	 * depth 5 queue nothing.
	 */
	private void queueFolderChildren(Row outRow) throws DriverException
	{
		if((depth < maxDepth || maxDepth == -1) && !singleItem) // don't recurse if single row
		{
			String select = queryBuilder.getSelectList();

			String id = outRow.get("id");
			
			// Children found from the root get no entry, so their open finds nothing to restore
			// and stays at depth 0.
			if(!rootFolder)
				depthById.put(id, (depth + 1));			

			// Recurses the children folder
			if(Strings.equalsIgnoreCase(tableName, "Folders"))
			{
				// The Folders table filters children to folders only. Because that URL already has
				// "?", the select list is joined with "&". The other tables list all children and
				// start the select with "?".
				if(rootFolder)
				{	
					String selectAppend = !Strings.isEmpty(select) ? "&$select=" + select : "";
					RequestUrl = rootPath() + "/children?$filter=folder%20ne%20null" + selectAppend;
					ContextStore.put(SessionStore.getSession(context), "isRootFolderCall", "false");
				}
				else
				{
					select = !Strings.isEmpty(select) ? "&$select=" + select : "";

					RequestUrl = DriveConfig.baseUrl + "drives/" + outRow.get("parentReference_driveId") + "/items/" + id + "/children?$filter=folder%20ne%20null" + select;
				}
			}
			else // Recurse the children of any folder. The url to use is parentReference.driveid and id
			{
				if(!Strings.isEmpty(select))
					select = "?$select=" + select;

				RequestUrl = DriveConfig.baseUrl + "drives/" + outRow.get("parentReference_driveId") + "/items/" + id + "/children" 
						+ select;
			}

			appendTop();
			
			SessionStore.put(SessionStore.getSession(context), "depthById", depthById);
			
			PageProvider pp = (PageProvider)context.get("pageprovider");
			pp.addUrl(RequestUrl);
		}
	}
	
	/**
	 * Runs after the root lookup row. It queues the root's permissions request and saves the root
	 * id as resourceId, which makes the next open non-root and lets it fill that column.
	 */
	private void queuePermissions(Row outRow) throws DriverException
	{
		RequestUrl = rootPath() + "/permissions";
		appendTop();
		resultUrl = RequestUrl;

		// Just save the id in the context for later use.
		ContextStore.put(SessionStore.getSession(context), "resourceId", outRow.get("id"));

		PageProvider pp = (PageProvider)context.get("pageprovider");
		pp.addUrl(RequestUrl);
	}
	
	/**
	 * Joins $top with "&" when a query string already exists. Example: ".../children?$select=id"
	 * with top 200 becomes ".../children?$select=id&$top=200".
	 */
	private void appendTop()
	{
		if(Strings.contains(RequestUrl, "?", false))
			RequestUrl += "&$top=" + top;
		else
			RequestUrl += "?$top=" + top;
	}
	
	/**
	 * A collection response flattens each drive into fields prefixed "value_0_", "value_1_" and so
	 * on. The loop posts one row per index until an index has no drivetype. A singleton uses
	 * unprefixed fields and runs at most once.
	 */
	private void expandDrives(Row outRow) throws DriverException
	{
		boolean singleton = Strings.equalsIgnoreCase(cardinality, "singleton");
		int i = 0;
		String objectScope = singleton ? "" : "value_" + i + "_";
		Row row = context.newRow();

		while(outRow.get(objectScope + "drivetype") !=  null)
		{
			row.set("quota_deleted", outRow.get(objectScope + "quota_deleted"));
			
			row.set("Id", outRow.get(objectScope + "id"));
			row.set("Name", outRow.get(objectScope + "name"));
			row.set("Description", outRow.get(objectScope + "description"));
			row.set("drivetype", outRow.get(objectScope + "drivetype"));
			row.set("quota_remaining", outRow.get(objectScope + "quota_remaining"));			
			row.set("quota_state", outRow.get(objectScope + "quota_state"));
			row.set("quota_total", outRow.get(objectScope + "quota_total"));			
			row.set("owner_user_id", outRow.get(objectScope + "owner_user_id"));
			row.set("quota_used", outRow.get(objectScope + "quota_used"));
			row.set("owner_user_displayname", outRow.get(objectScope + "owner_user_displayname"));
			row.set("owner_application_displayName", outRow.get(objectScope + "owner_application_displayName"));
			row.set("owner_application_id", outRow.get(objectScope + "owner_application_id"));
			row.set("Linkeditems", outRow.get(objectScope + "linkeditems"));
			row.set("Linkedlist", outRow.get(objectScope + "linkedlist"));
			row.set("linkedroot", outRow.get(objectScope + "linkedroot"));

			context.postRow();

			i++;

			if(!Strings.isEmpty(outRow.get("meta:nextpage")))
			{
				PageProvider pp = (PageProvider)context.get("pageprovider");
				pp.addUrl(outRow.get("meta:nextpage"));
			}

			if(singleton)
				break;
			else
				objectScope = "value_" + i + "_"; // set the next iteration
		}

		// When no drive was found in the row, its paging URL is still registered so paging
		// continues.
		if(i == 0) // register next page if no rows returned
			registerNextPage(outRow); 
	}
	
	/**
	 * Matching is case-insensitive, and any other table name maps to UNKNOWN.
	 */
	private ObjectKind resolveObjectKind(String tableName)
	{
		if(Strings.equalsIgnoreCase(tableName, "files"))
			return ObjectKind.FILES;
		else if(Strings.equalsIgnoreCase(tableName, "sharedresources"))
			return ObjectKind.SHAREDRESOURCES;
		else if(Strings.equalsIgnoreCase(tableName, "folders"))
			return ObjectKind.FOLDERS;
		else if(Strings.equalsIgnoreCase(tableName, "permissions"))
			return ObjectKind.PERMISSIONS;
		else if(Strings.equalsIgnoreCase(tableName, "drives"))
			return ObjectKind.DRIVES;
		else if(Strings.equalsIgnoreCase(tableName, "fileversions"))
			return ObjectKind.FILEVERSIONS;
		else if(Strings.equalsIgnoreCase(tableName, "groups"))
			return ObjectKind.GROUPS;
		else if(Strings.equalsIgnoreCase(tableName, "groupmembers"))
			return ObjectKind.GROUPMEMBERS;
		else
			return ObjectKind.UNKNOWN;
	}
	
	/**
	 * A row reporting no fields counts as real data and returns false. An empty or null field map
	 * returns true, as does a map whose every key contains "odata" in any case.
	 */
	private boolean hasOnlyOdataFields(Row row) throws DriverException
	{
		if(!row.hasFields())
			return false;
		
		HashMap obj = row.getFields();
		
		if(obj == null || obj.size() == 0)
			return true;
		
		Enumeration e = Strings.keys(obj);
		
		while(e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			if(!Strings.contains(key, "odata", true))
				return false;
		}
		
		return true;
	}

	// Recursion Support.
	@Override
	public String getRecursionUrl() throws DriverException
	{
		// Only driveItem and sharedresources queries recurse from a drive root: a parent drive id
		// without a parent item id names it, else rootPath() (DriveId, or the signed-in user's).
		if(!isDriveItem && objectKind != ObjectKind.SHAREDRESOURCES)
			return null;
		// Example: a parent item id with a parent drive id, or no parent drive id at all, recurses
		// from rootPath(). It adds "/children" unless this is a root request.
		if(Strings.isEmpty(parentDriveId) || !Strings.isEmpty(parentItemId))
			return rootPath() + (rootFolder ? "" : "/children");

		return DriveConfig.baseUrl + "drives/" + parentDriveId + "/root/children";
	}
	
	enum ObjectKind
	{
		FILES,
		SHAREDRESOURCES,
		FOLDERS,
		PERMISSIONS,
		DRIVES,
		USERS,
		FILEVERSIONS,
		GROUPS,
		GROUPMEMBERS,
		UNKNOWN
	}
	
	/**
	 * Precedence is owner user, then group, then the configured drive id, and finally the
	 * signed-in user's own drive.
	 */
	private String rootPath()
	{
		if(!Strings.isEmpty(userId))
			return DriveConfig.baseUrl + "users/" + userId + "/drive/root";
		else if(!Strings.isEmpty(groupId))
			return DriveConfig.baseUrl + "groups/" + groupId + "/drive/root";
		else if(!Strings.isEmpty(driveInfo.getDriveId()))
			return DriveConfig.baseUrl + "drives/" + driveInfo.getDriveId() + "/root";
		else
			return DriveConfig.baseUrl + "me/drive/root";
	}
}
