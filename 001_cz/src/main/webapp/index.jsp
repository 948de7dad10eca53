<%-- Entry page: the start (first run, language, login) is IndexAction's. --%>
<jsp:forward page="/index.do"/>
